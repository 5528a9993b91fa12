/*
 * Extends StorageClass with one accessor that returns the drive firmware as a string.
 */
package com.dalritra.devicemgt.model;

/**
 * A storage class with a drive firmware version.
 */
public interface FirmwareStorageClass extends StorageClass {

	String getDriveFirmware();
}
