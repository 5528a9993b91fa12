package com.dalritra.devicemgt.model;

/**
 * A storage class of solid-state drives.
 */
public interface SsdStorageClass extends StorageClass {
}
