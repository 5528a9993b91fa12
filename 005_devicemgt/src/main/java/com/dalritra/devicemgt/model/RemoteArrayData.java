package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * An array on the other side of a mirror.
 */
public class RemoteArrayData implements Serializable {

	private static final long serialVersionUID = 1L;

	public RemoteArrayData() {
	}
}
