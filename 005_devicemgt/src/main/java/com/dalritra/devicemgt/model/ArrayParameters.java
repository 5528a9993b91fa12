/*
 * Serializable pair of integers that both read 0 until set. The setters accept any int without
 * range checks, so the unit and range rules rest with whoever fills them.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Array-wide parameters (HardwareManagementService.getArrayParameters): cache block size in KB,
 * media scan period in days.
 */
public class ArrayParameters implements Serializable {

	private static final long serialVersionUID = 1L;
	private int cacheBlockSize;
	private int mediaScanPeriod;

	public ArrayParameters() {
	}

	public int getCacheBlockSize() {
		return cacheBlockSize;
	}

	public void setCacheBlockSize(int cacheBlockSize) {
		this.cacheBlockSize = cacheBlockSize;
	}

	public int getMediaScanPeriod() {
		return mediaScanPeriod;
	}

	public void setMediaScanPeriod(int mediaScanPeriod) {
		this.mediaScanPeriod = mediaScanPeriod;
	}
}
