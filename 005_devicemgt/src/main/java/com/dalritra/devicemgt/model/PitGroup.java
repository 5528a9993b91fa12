package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A point-in-time (snapshot) group.
 */
public class PitGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	public PitGroup() {
	}
}
