/*
 * A concrete MappableObject with no fields of its own. The class itself marks the kind.
 */
package com.dalritra.devicemgt.model;

/**
 * A standard volume.
 */
public class Volume extends MappableObject {

	private static final long serialVersionUID = 1L;

	public Volume() {
	}

	public Volume(String id) {
		super(id);
	}
}
