/*
 * Adds no state of its own: the id, tray and slot all come from LocatableObject and ManagedObject.
 */
package com.dalritra.devicemgt.model;

/**
 * A physical drive of the array.
 */
public class DiskDrive extends LocatableObject {

	private static final long serialVersionUID = 1L;

	public DiskDrive() {
	}

	public DiskDrive(String id) {
		super(id);
	}
}
