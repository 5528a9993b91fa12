/*
 * Adds no fields of its own; everything it has is inherited from LocatableObject.
 */
package com.dalritra.devicemgt.model;

/**
 * A drive tray of the array.
 */
public class Tray extends LocatableObject {

	private static final long serialVersionUID = 1L;

	public Tray() {
	}

	/**
	 * Passes the id straight to the superclass constructor.
	 */
	public Tray(String id) {
		super(id);
	}
}
