/*
 * Bean for a snapshot group that links to its base volume only by id string, never by object
 * reference. Every field except baseVolumeId carries the EventCompare mark, so the base volume
 * link is the one field left out of whatever comparison that annotation drives.
 */
package com.dalritra.devicemgt.model;

/**
 * A point-in-time (snapshot) group of a base volume: repository size in percent of the base
 * volume, images per rollback, most images kept and what happens when the repository is full.
 */
public class PitGroup extends ManagedObject {

	private static final long serialVersionUID = 1L;
	@EventCompare
	private String name;
	/**
	 * Only the volume's id is held here. No Volume reference is kept.
	 */
	private String baseVolumeId;
	@EventCompare
	private int repositoryPercent;
	@EventCompare
	private int rollbackCount;
	@EventCompare
	private int maxPits;
	@EventCompare
	private PitFullPolicy fullPolicy;

	public PitGroup() {
	}

	public PitGroup(String id) {
		super(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBaseVolumeId() {
		return baseVolumeId;
	}

	public void setBaseVolumeId(String baseVolumeId) {
		this.baseVolumeId = baseVolumeId;
	}

	public int getRepositoryPercent() {
		return repositoryPercent;
	}

	public void setRepositoryPercent(int repositoryPercent) {
		this.repositoryPercent = repositoryPercent;
	}

	public int getRollbackCount() {
		return rollbackCount;
	}

	public void setRollbackCount(int rollbackCount) {
		this.rollbackCount = rollbackCount;
	}

	public int getMaxPits() {
		return maxPits;
	}

	public void setMaxPits(int maxPits) {
		this.maxPits = maxPits;
	}

	public PitFullPolicy getFullPolicy() {
		return fullPolicy;
	}

	public void setFullPolicy(PitFullPolicy fullPolicy) {
		this.fullPolicy = fullPolicy;
	}
}
