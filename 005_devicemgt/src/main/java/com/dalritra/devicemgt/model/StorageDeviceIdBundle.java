/*
 * Serializable bean that pairs the array's firmware and NVSRAM version strings. Both start as null
 * and are stored as given, without parsing.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Identification strings of an array (firmware, NVSRAM).
 */
public class StorageDeviceIdBundle implements Serializable {

	private static final long serialVersionUID = 1L;

	private String firmware;
	private String nvsram;

	public StorageDeviceIdBundle() {
	}

	public String getFirmware() {
		return firmware;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public String getNvsram() {
		return nvsram;
	}

	public void setNvsram(String nvsram) {
		this.nvsram = nvsram;
	}
}
