package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Progress of a long-running job on the array.
 */
public class JobProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	public JobProgress() {
	}
}
