/*
 * Extends StorageClass with one accessor; its boxed Integer return type allows null.
 */
package com.dalritra.devicemgt.model;

/**
 * A storage class of spinning disks, with their speed.
 */
public interface DiskStorageClass extends StorageClass {

	Integer getDriveSpeed();
}
