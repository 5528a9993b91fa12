/*
 * Gives every array object a string id and bases equals and hashCode on that id together with the
 * exact runtime class. Because getClass is compared, a subclass instance never equals an instance
 * of its parent class, even with the same id.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Base of every object of an array (volume, pool, host, port, ...). Its identity is the id
 * together with the class: two objects are equal when they are of the same class and have the
 * same id.
 */
public abstract class ManagedObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;

	protected ManagedObject() {
	}

	public ManagedObject(String id) {
		this.id = id;
	}

	public ManagedObject(ManagedObject toCopy) {
		this.id = toCopy.id;
	}

	public String getId() {
		return id;
	}

	/**
	 * Changing the id changes hashCode, so an object held in a hash set or used as a map key must
	 * be taken out before setId and put back after.
	 */
	public void setId(String id) {
		this.id = id;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		String otherId = ((ManagedObject) obj).id;
		// Two objects of the same class that both have a null id are equal.
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public String toString() {
		return "ID: " + id;
	}
}
