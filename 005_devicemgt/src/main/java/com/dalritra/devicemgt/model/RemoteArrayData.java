/*
 * Plain serializable bean that names a remote array by id, display name and WWN. It defines no
 * equals or hashCode, so instances compare by identity.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * An array on the other side of a mirror.
 */
public class RemoteArrayData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	/**
	 * The world wide name is kept as an unparsed string.
	 */
	private String wwn;

	public RemoteArrayData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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
