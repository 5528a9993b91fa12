/*
 * Adds tray and slot to ManagedObject. Neither takes part in equals or hashCode, so two objects
 * with the same class and id are equal even when they sit in different places.
 */
package com.dalritra.devicemgt.model;

/**
 * A replaceable component with a physical place in the array: its tray and slot.
 */
public abstract class LocatableObject extends ManagedObject {

	private static final long serialVersionUID = 1L;

	private String trayId;
	private int slot;

	protected LocatableObject() {
	}

	public LocatableObject(String id) {
		super(id);
	}

	public String getTrayId() {
		return trayId;
	}

	public void setTrayId(String trayId) {
		this.trayId = trayId;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}
}
