package com.dalritra.devicemgt.model;

/**
 * A power supply of a tray.
 */
public class PowerSupply extends LocatableObject {

	private static final long serialVersionUID = 1L;

	public PowerSupply() {
	}
}
