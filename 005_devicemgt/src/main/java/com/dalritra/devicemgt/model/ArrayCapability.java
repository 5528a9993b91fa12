/*
 * Serializable holder of a single capability name, null until setName is called. It has no equals,
 * so two instances compare by identity.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A capability of an array (HardwareManagementService.getSupportedCapabilities).
 */
public class ArrayCapability implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;

	public ArrayCapability() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
