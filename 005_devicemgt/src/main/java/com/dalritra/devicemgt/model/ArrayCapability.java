package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A capability of an array (HardwareManagementService.getSupportedCapabilities).
 */
public class ArrayCapability implements Serializable {

	private static final long serialVersionUID = 1L;

	public ArrayCapability() {
	}
}
