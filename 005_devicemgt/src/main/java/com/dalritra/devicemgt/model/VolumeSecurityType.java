/*
 * Drive-security states of a storage pool, with unknown as the last constant.
 */
package com.dalritra.devicemgt.model;

/**
 * Drive-security state of a storage pool.
 */
public enum VolumeSecurityType {
	none, capable, enabled, unknown
}
