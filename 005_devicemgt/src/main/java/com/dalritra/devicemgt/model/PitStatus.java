/*
 * States a point-in-time image can report, ending with unknown.
 */
package com.dalritra.devicemgt.model;

/**
 * Status of a point-in-time image.
 */
public enum PitStatus {
	optimal, purged, failed, unknown
}
