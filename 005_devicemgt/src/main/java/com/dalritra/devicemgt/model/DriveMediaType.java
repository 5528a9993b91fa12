/*
 * Drive media kinds whose toString yields a display label, e.g. hdd prints HDD.
 */
package com.dalritra.devicemgt.model;

public enum DriveMediaType {
	hdd("HDD"), ssd("SSD"), all("All"), unknown("Unknown");

	private String name;

	private DriveMediaType(String name) {
		this.name = name;
	}

	public String toString() {
		return name;
	}
}
