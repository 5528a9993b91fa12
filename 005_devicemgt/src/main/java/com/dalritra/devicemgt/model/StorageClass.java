/*
 * Contract for storage classes: each one must be comparable with the others and serializable.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * A class of storage: drive type, RAID level and drive count.
 */
public interface StorageClass extends Comparable<StorageClass>, Serializable {

	DriveType getDriveType();

	RaidLevel getRaidLevel();

	int getDriveCount();

	DriveMediaType getDriveMediaType();
}
