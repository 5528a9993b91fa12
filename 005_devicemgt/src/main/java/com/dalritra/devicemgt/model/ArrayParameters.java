package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Array-wide parameters (HardwareManagementService.getArrayParameters).
 */
public class ArrayParameters implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayParameters() {
	}
}
