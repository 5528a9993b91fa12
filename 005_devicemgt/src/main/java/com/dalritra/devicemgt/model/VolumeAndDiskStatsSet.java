/*
 * Bundles one collection round's drive and volume results for one array, with the time each part
 * took in milliseconds. All three timings are set independently, and nothing here computes the
 * total from the parts or checks them against each other.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Drive and volume statistics of one array from one collection, with how long the collection took (ms).
 */
public class VolumeAndDiskStatsSet implements Serializable {

	private static final long serialVersionUID = 1L;

	private String arrayLabel;
	/**
	 * Either statistics set can stay null if that part was never set.
	 */
	private DiskStatSet diskStats;
	private VolumeStatSet volumeStats;
	/**
	 * Milliseconds spent collecting drive statistics, stored as given.
	 */
	private long diskCollectTime;
	private long volumeCollectTime;
	/**
	 * Set separately from the two parts, so it need not equal their sum. For example, parts of
	 * 1200 ms and 800 ms can sit beside a total of 2100 ms.
	 */
	private long totalCollectTime;

	public VolumeAndDiskStatsSet() {
	}

	public String getArrayLabel() {
		return arrayLabel;
	}

	public void setArrayLabel(String arrayLabel) {
		this.arrayLabel = arrayLabel;
	}

	public DiskStatSet getDiskStats() {
		return diskStats;
	}

	public void setDiskStats(DiskStatSet diskStats) {
		this.diskStats = diskStats;
	}

	public VolumeStatSet getVolumeStats() {
		return volumeStats;
	}

	public void setVolumeStats(VolumeStatSet volumeStats) {
		this.volumeStats = volumeStats;
	}

	public long getDiskCollectTime() {
		return diskCollectTime;
	}

	public void setDiskCollectTime(long diskCollectTime) {
		this.diskCollectTime = diskCollectTime;
	}

	public long getVolumeCollectTime() {
		return volumeCollectTime;
	}

	public void setVolumeCollectTime(long volumeCollectTime) {
		this.volumeCollectTime = volumeCollectTime;
	}

	public long getTotalCollectTime() {
		return totalCollectTime;
	}

	public void setTotalCollectTime(long totalCollectTime) {
		this.totalCollectTime = totalCollectTime;
	}
}
