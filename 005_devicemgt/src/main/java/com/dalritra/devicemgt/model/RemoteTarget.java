/*
 * Serializable bean for a mirror target. It ties the target to an array through the arrayId
 * string, not an object reference, and has no equals or hashCode, so instances compare by
 * identity.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A remote mirror target.
 */
public class RemoteTarget implements Serializable {

	private static final long serialVersionUID = 1L;
	private String arrayId;
	private String name;
	/**
	 * The WWN string is stored unparsed and unvalidated.
	 */
	private String wwn;

	public RemoteTarget() {
	}

	public String getArrayId() {
		return arrayId;
	}

	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWwn() {
		return wwn;
	}

	public void setWwn(String wwn) {
		this.wwn = wwn;
	}
}
