/*
 * Plain serializable holder of three ids: the member's own, its group's and the local volume's.
 * All start null, are set only through the setters, and nothing checks that they belong together.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * An asynchronous-mirror member whose secondary side is not created yet.
 */
public class AmgIncompleteMember implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String groupId;
	private String localVolumeId;

	public AmgIncompleteMember() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getLocalVolumeId() {
		return localVolumeId;
	}

	public void setLocalVolumeId(String localVolumeId) {
		this.localVolumeId = localVolumeId;
	}
}
