/*
 * Bean for the whole array as a managed object. Name and status carry the EventCompare mark, but
 * the WWN does not.
 */
package com.dalritra.devicemgt.model;

/**
 * The array itself as a managed object (name, WWN, status).
 */
public class StorageArray extends ManagedObject {

	private static final long serialVersionUID = 1L;

	@EventCompare
	private String name;
	private String wwn;
	@EventCompare
	private StorageSystemStatus status;

	public StorageArray() {
	}

	public StorageArray(String id) {
		super(id);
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

	public StorageSystemStatus getStatus() {
		return status;
	}

	public void setStatus(StorageSystemStatus status) {
		this.status = status;
	}
}
