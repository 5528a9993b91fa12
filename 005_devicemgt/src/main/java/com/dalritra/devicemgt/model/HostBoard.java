package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A host interface card of a controller.
 */
public class HostBoard implements Serializable {

	private static final long serialVersionUID = 1L;

	public HostBoard() {
	}
}
