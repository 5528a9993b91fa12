/*
 * RAID levels a storage pool may carry, with unknown as the final constant.
 */
package com.dalritra.devicemgt.model;

/**
 * RAID level of a storage pool.
 */
public enum RaidLevel {
	raid0, raid1, raid3, raid5, raid6, raidDiskPool, raidAll, unknown
}
