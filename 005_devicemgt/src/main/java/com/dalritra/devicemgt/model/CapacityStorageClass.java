/*
 * Extends StorageClass with one accessor; its boxed Long return type allows null.
 */
package com.dalritra.devicemgt.model;

/**
 * A storage class with a drive capacity.
 */
public interface CapacityStorageClass extends StorageClass {

	Long getDriveCapacity();
}
