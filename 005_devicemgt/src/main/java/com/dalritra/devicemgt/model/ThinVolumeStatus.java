/*
 * States a thin volume may report, with unknown as the last constant.
 */
package com.dalritra.devicemgt.model;

/**
 * Status of a thin volume.
 */
public enum ThinVolumeStatus {
	optimal, degraded, failed, unknown
}
