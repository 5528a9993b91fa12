package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * An iSCSI target portal of the array.
 */
public class TargetPortal implements Serializable {

	private static final long serialVersionUID = 1L;

	public TargetPortal() {
	}
}
