package com.dalritra.devicemgt.model;

/**
 * State of a volume group / storage pool.
 */
public enum VolumeGroupState {
	optimal, degraded, failed, contingent, exported, incomplete, unknown
}
