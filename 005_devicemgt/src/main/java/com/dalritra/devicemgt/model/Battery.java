package com.dalritra.devicemgt.model;

/**
 * A controller or tray battery.
 */
public class Battery extends LocatableObject {

	private static final long serialVersionUID = 1L;

	public Battery() {
	}
}
