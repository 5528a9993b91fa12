/*
 * Serializable JAXB root snapshot of a mirror group's synchronization progress: percent complete,
 * time to completion, byte counts and an id, plus a list of per-member progress entries. It only
 * stores and returns values set by the caller.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class's members, and adding or
 * removing fields stops older serialized copies from being read.
 */
@XmlRootElement
public class AsyncMirrorGroupSyncProgress implements Serializable {
	private int groupPercentComplete;

	private int groupTimeToCompletion;

	/**
	 * The id array and member list are stored and returned as the same instances, so callers share
	 * them with this object.
	 */
	private byte[] id;

	private long syncBytes;

	private long trackingBytes;
	
	private List<AsyncMirrorGroupMemberSyncProgress> modelAmgMemProgList;

	public List<AsyncMirrorGroupMemberSyncProgress> getModelAmgMemProgList() {
		return modelAmgMemProgList;
	}

	public void setModelAmgMemProgList(
			List<AsyncMirrorGroupMemberSyncProgress> modelAmgMemProgList) {
		this.modelAmgMemProgList = modelAmgMemProgList;
	}

	public byte[] getId() {
		return id;
	}

	public void setId(byte[] id) {
		this.id = id;
	}

	public int getGroupPercentComplete() {
		return groupPercentComplete;
	}

	public void setGroupPercentComplete(int groupPercentComplete) {
		this.groupPercentComplete = groupPercentComplete;
	}

	public int getGroupTimeToCompletion() {
		return groupTimeToCompletion;
	}

	public void setGroupTimeToCompletion(int groupTimeToCompletion) {
		this.groupTimeToCompletion = groupTimeToCompletion;
	}

	public long getSyncBytes() {
		return syncBytes;
	}

	public void setSyncBytes(long syncBytes) {
		this.syncBytes = syncBytes;
	}

	public long getTrackingBytes() {
		return trackingBytes;
	}

	public void setTrackingBytes(long trackingBytes) {
		this.trackingBytes = trackingBytes;
	}
	

}
