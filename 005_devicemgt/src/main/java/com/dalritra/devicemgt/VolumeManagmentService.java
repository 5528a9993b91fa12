package com.dalritra.devicemgt;

/**
 * Volume management of a device (service token of StorageDevice.getService).
 */
public interface VolumeManagmentService extends FeatureService {
}
