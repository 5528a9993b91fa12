/*
 * Maps array status to the tree roll-up status and back; the round trip loses information.
 */
package com.dalritra.devicemgt.model;

/**
 * Status of an array as the device reports it (plus offline when it cannot be reached).
 */
public enum StorageSystemStatus {
	optimal, needsAttn, failed, offline, notsupported, unknown;

	/**
	 * The roll-up status of the tree: failed and offline both count as offline.
	 */
	public DeviceMetaStatus getMetaStatus() {
		// failed maps to offline, and convertMetaStatus(offline) returns offline, so a failed
		// status does not survive the round trip.
		switch (this) {
		case optimal:
			return DeviceMetaStatus.optimal;
		case needsAttn:
			return DeviceMetaStatus.needsattn;
		case failed:
		case offline:
			return DeviceMetaStatus.offline;
		case notsupported:
			return DeviceMetaStatus.notsupported;
		// Only unknown reaches this branch, because every other constant has its own case.
		default:
			return DeviceMetaStatus.unknown;
		}
	}

	/**
	 * Inverse of getMetaStatus (offline gives offline).
	 */
	public static StorageSystemStatus convertMetaStatus(DeviceMetaStatus meta) {
		// A null meta throws NullPointerException, as any switch on a null enum does.
		switch (meta) {
		case optimal:
			return optimal;
		case needsattn:
			return needsAttn;
		case offline:
			return offline;
		case notsupported:
			return notsupported;
		// Every DeviceMetaStatus without its own case, including unknown, becomes unknown.
		default:
			return unknown;
		}
	}
}
