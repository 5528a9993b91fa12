/*
 * Adds a free-text status to the tray and slot of LocatableObject. The setter accepts any string,
 * and equality still comes from ManagedObject.
 */
package com.dalritra.devicemgt.model;

/**
 * A controller or tray battery; status is "optimal", "failed" or "removed".
 */
public class Battery extends LocatableObject {

	private static final long serialVersionUID = 1L;
	private String status;

	public Battery() {
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
