/*
 * Holds a job id and a percentage as plain fields. setPercentComplete stores any int without
 * checking that it lies between 0 and 100.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Progress of a long-running job on the array.
 */
public class JobProgress implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private int percentComplete;

	public JobProgress() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getPercentComplete() {
		return percentComplete;
	}

	public void setPercentComplete(int percentComplete) {
		this.percentComplete = percentComplete;
	}
}
