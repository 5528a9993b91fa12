package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A view of a point-in-time image.
 */
public class PitView implements Serializable {

	private static final long serialVersionUID = 1L;

	public PitView() {
	}
}
