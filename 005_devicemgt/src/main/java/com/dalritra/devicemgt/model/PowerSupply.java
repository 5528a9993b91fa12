/*
 * Adds only a status string to what LocatableObject provides.
 */
package com.dalritra.devicemgt.model;

/**
 * A power supply of a tray; status is "optimal", "failed" or "removed".
 */
public class PowerSupply extends LocatableObject {

	private static final long serialVersionUID = 1L;
	/**
	 * A free-form string, not an enum, so the setter accepts any value.
	 */
	private String status;

	public PowerSupply() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
