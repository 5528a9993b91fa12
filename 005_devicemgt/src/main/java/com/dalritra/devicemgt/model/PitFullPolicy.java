/*
 * Two repository-full behaviours, plus unknown as the last constant.
 */
package com.dalritra.devicemgt.model;

/**
 * What a point-in-time group does when its repository is full.
 */
public enum PitFullPolicy {
	purgepit, failbasewrites, unknown
}
