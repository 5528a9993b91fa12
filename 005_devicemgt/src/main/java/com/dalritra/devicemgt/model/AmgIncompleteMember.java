package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * An asynchronous-mirror member whose secondary side is not created yet.
 */
public class AmgIncompleteMember implements Serializable {

	private static final long serialVersionUID = 1L;

	public AmgIncompleteMember() {
	}
}
