package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A remote mirror target.
 */
public class RemoteTarget implements Serializable {

	private static final long serialVersionUID = 1L;

	public RemoteTarget() {
	}
}
