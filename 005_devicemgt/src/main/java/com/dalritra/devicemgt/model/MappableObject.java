/*
 * Abstract base shared by the managed objects that can be LUN-mapped. It adds no state of its own.
 */
package com.dalritra.devicemgt.model;

/**
 * An object that can be mapped to a host or host group as a LUN (volumes, thin volumes, PiT
 * views).
 */
public abstract class MappableObject extends ManagedObject {

	private static final long serialVersionUID = 1L;

	/**
	 * This no-argument constructor is protected, so only subclasses and classes in this package
	 * can call it.
	 */
	protected MappableObject() {
	}

	public MappableObject(String id) {
		super(id);
	}
}
