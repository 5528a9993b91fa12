/*
 * Models one member of an asynchronous mirror group as a JAXB root element built on ManagedObject.
 * It pairs a local volume with its remote counterpart and records repository capacity and
 * replication status. Identity fields (WWNs, names, byte references, group id) are set once
 * through plain setters. Status fields are refreshed by update() from a newer snapshot of the same
 * member. setMemberState(int) turns a numeric state code into an ArvmMemberState, so callers
 * holding raw codes and callers holding enum values fill the same field, and all six fields marked
 * @EventCompare are among those update() copies.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AmgMember extends ManagedObject {

	String wwn;
	String localVolumeWwn;
	String localVolumeName;
	
	/**
	 * Byte-array references are stored and returned as the same array instance, so changes a
	 * caller makes to the array show up in this object.
	 */
	byte[] repositoryRef;

	long repositoryCapacity;
	long availableRepositoryCapacity;

	String remoteVolumeWwn;
	String remoteVolumeName;

	boolean isPrimary;

	byte[] amgMemberRef;


	String groupId;

	@EventCompare
	ArvmMemberState memberState;

	@EventCompare
	long lastRecoveryPointTime;

	@EventCompare
	boolean overUtilWarnThreshold;
	
	@EventCompare
	long localCapacity;

	@EventCompare
	int volumeHandle;

	@EventCompare
	boolean repositoryFull;

	public String getWwn() {
		return wwn;
	}

	public void setWwn(String wwn) {
		this.wwn = wwn;
	}

	

	public String getLocalVolumeWwn() {
		return localVolumeWwn;
	}

	public void setLocalVolumeWwn(String localVolumeWwn) {
		this.localVolumeWwn = localVolumeWwn;
	}

	public String getLocalVolumeName() {
		return localVolumeName;
	}

	public void setLocalVolumeName(String localVolumeName) {
		this.localVolumeName = localVolumeName;
	}

	public byte[] getRepositoryRef() {
		return repositoryRef;
	}

	public void setRepositoryRef(byte[] repositoryRef) {
		this.repositoryRef = repositoryRef;
	}

	/**
	 * Capacity accessors box and unbox between Long and the primitive field: passing null to
	 * either Long setter throws NullPointerException, and the getters never return null.
	 */
	public Long getRepositoryCapacity() {
		return repositoryCapacity;
	}

	public void setRepositoryCapacity(Long repositoryCapacity) {
		this.repositoryCapacity = repositoryCapacity;
	}

	public Long getAvailableRepositoryCapacity() {
		return availableRepositoryCapacity;
	}

	public void setAvailableRepositoryCapacity(Long availableRepositoryCapacity) {
		this.availableRepositoryCapacity = availableRepositoryCapacity;
	}

	public String getRemoteVolumeWwn() {
		return remoteVolumeWwn;
	}

	public void setRemoteVolumeWwn(String remoteVolumeWwn) {
		this.remoteVolumeWwn = remoteVolumeWwn;
	}

	

	public String getRemoteVolumeName() {
		return remoteVolumeName;
	}

	public void setRemoteVolumeName(String remoteVolumeName) {
		this.remoteVolumeName = remoteVolumeName;
	}

	public boolean getIsPrimary() {
		return isPrimary;
	}

	public void setIsPrimary(boolean isPrimary) {
		this.isPrimary = isPrimary;
	}

	

	public byte[] getAmgMemberRef() {
		return amgMemberRef;
	}

	public void setAmgMemberRef(byte[] amgMemberRef) {
		this.amgMemberRef = amgMemberRef;
	}

	public ArvmMemberState getMemberState() {
		return memberState;
	}

	public void setMemberState(ArvmMemberState memberState) {
		this.memberState = memberState;
	}

	/**
	 * Maps numeric state codes 0 to 6 onto ArvmMemberState; for example 3 becomes failed and 6
	 * becomes stopped.
	 */
	public void setMemberState(int memberState) {
		switch (memberState) {
		case 0:
			this.memberState = ArvmMemberState.unknown;
			break;
		case 1: 
			this.memberState = ArvmMemberState.initialsync; 
			break;
		case 2:
			this.memberState = ArvmMemberState.optimal; 
			break;
		case 3:
			this.memberState = ArvmMemberState.failed; 
			break;
		case 4:
			this.memberState = ArvmMemberState.incomplete; 
			break;
		case 5:
			this.memberState = ArvmMemberState.orphan; 
			break;		case 6:
			this.memberState = ArvmMemberState.stopped; 
			break;
		// Any code outside 0 to 6, such as 7 or -1, is treated like 0 and yields unknown.
		default:
			this.memberState = ArvmMemberState.unknown;  
			break;
		}
	}

	public long getLastRecoveryPointTime() {
		return lastRecoveryPointTime;
	}

	public void setLastRecoveryPointTime(long lastRecoveryPointTime) {
		this.lastRecoveryPointTime = lastRecoveryPointTime;
	}

	public boolean isOverUtilWarnThreshold() {
		return overUtilWarnThreshold;
	}

	public void setOverUtilWarnThreshold(boolean overUtilWarnThreshold) {
		this.overUtilWarnThreshold = overUtilWarnThreshold;
	}

	public long getLocalCapacity() {
		return localCapacity;
	}

	public void setLocalCapacity(long localCapacity) {
		this.localCapacity = localCapacity;
	}

	public int getVolumeHandle() {
		return volumeHandle;
	}

	public void setVolumeHandle(int volumeHandle) {
		this.volumeHandle = volumeHandle;
	}

	public boolean isRepositoryFull() {
		return repositoryFull;
	}

	public void setRepositoryFull(boolean repositoryFull) {
		this.repositoryFull = repositoryFull;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	/**
	 * Refreshes status from a newer snapshot. Repository capacity, primary flag, state, recovery
	 * point, warn flag, local capacity, volume handle and full flag are copied. WWNs, names,
	 * references, group id and available repository capacity keep their current values, and
	 * newMember must not be null.
	 */
	public void update(AmgMember newMember) {
		this.repositoryCapacity = newMember.getRepositoryCapacity();

		this.isPrimary = newMember.getIsPrimary();
		this.memberState = newMember.getMemberState();
		this.lastRecoveryPointTime = newMember.getLastRecoveryPointTime();
		this.overUtilWarnThreshold = newMember.isOverUtilWarnThreshold();
		this.localCapacity = newMember.getLocalCapacity();
		this.volumeHandle = newMember.getVolumeHandle();
		this.repositoryFull = newMember.isRepositoryFull();
	}

}
