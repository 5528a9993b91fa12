/*
 * Holds a host card's id, the id of its controller and a free-text status. It links to its
 * controller by id only, and it is not a ManagedObject, so it has no id-based equals.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A host interface card of a controller; status is "optimal", "failed" or "removed".
 */
public class HostBoard implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String controllerId;
	private String status;

	public HostBoard() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getControllerId() {
		return controllerId;
	}

	public void setControllerId(String controllerId) {
		this.controllerId = controllerId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
