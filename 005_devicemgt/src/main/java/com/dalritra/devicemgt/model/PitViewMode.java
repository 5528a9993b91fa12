/*
 * Access modes of a snapshot view, with unknown as the final constant.
 */
package com.dalritra.devicemgt.model;

/**
 * Access mode of a point-in-time view.
 */
public enum PitViewMode {
	readOnly, readWrite, unknown
}
