/*
 * Holds the attributes of one point-in-time object read from a storage device: copy-on-write and
 * rollback flags, capacity, group id and name, timestamp, sequence number, base volume id,
 * repository utilization and status. It is bound to XML as a root element through JAXB. Six fields
 * carry the @EventCompare mark. Every accessor reads or writes its field directly, with no checks.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Pit extends ManagedObject {
	@EventCompare
	boolean activeCopyOnWrite;
	@EventCompare
	boolean isRollbackSource;
	@EventCompare
	long capacity;
	@EventCompare
	String groupId;
	long timeStamp;
	long seqNumber;
	String baseVolId;

	String pitGroupName;
	@EventCompare
	long repositoryUtilization;
	@EventCompare
	PitStatus status;

	public boolean isActiveCopyOnWrite() {
		return activeCopyOnWrite;
	}

	public void setActiveCopyOnWrite(boolean activeCopyOnWrite) {
		this.activeCopyOnWrite = activeCopyOnWrite;
	}

	/**
	 * The field and this getter share the name isRollbackSource, while the setter drops the "is".
	 */
	public boolean isRollbackSource() {
		return isRollbackSource;
	}

	public void setRollbackSource(boolean isRollbackSource) {
		this.isRollbackSource = isRollbackSource;
	}

	public long getCapacity() {
		return capacity;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public long getSeqNumber() {
		return seqNumber;
	}

	public void setSeqNumber(long seqNumber) {
		this.seqNumber = seqNumber;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public long getRepositoryUtilization() {
		return repositoryUtilization;
	}

	public void setRepositoryUtilization(long repositoryUtilization) {
		this.repositoryUtilization = repositoryUtilization;
	}

	public PitStatus getStatus() {
		return status;
	}

	public void setStatus(PitStatus status) {
		this.status = status;
	}

	/**
	 * Reads pitGroupName, not groupId; the group id and the group name are held and set on their
	 * own.
	 */
	public String getGroupName() {
		return pitGroupName;
	}

	public void setGroupName(String pitGroupName) {
		this.pitGroupName = pitGroupName;
	}

	public String getBaseVolId() {
		return baseVolId;
	}

	public void setBaseVolId(String baseVolId) {
		this.baseVolId = baseVolId;
	}

}
