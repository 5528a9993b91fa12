/*
 * Storage pool variant that always reports itself as a dynamic disk pool and also tracks a
 * reserved drive count.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class DiskPool extends StoragePool {

	/**
	 * Starts at zero; only the setter changes it, with no range check.
	 */
	int reservedDriveCount = 0;

	public DiskPool() {
		super();
	}

	public DiskPool(String id) {
		super(id);
	}

	public DiskPool(String id, String name, RaidLevel raidLevel,
			VolumeGroupState state, long usedSpace,
			long totalRaidedSpace) {
		super(id, name, raidLevel, state, usedSpace, totalRaidedSpace);
	}

	@Override
	public boolean isDynamicDiskPool() {
		return true;
	}

	public int getReservedDriveCount() {
		return reservedDriveCount;
	}

	public void setReservedDriveCount(int drives) {
		this.reservedDriveCount = drives;
	}

}
