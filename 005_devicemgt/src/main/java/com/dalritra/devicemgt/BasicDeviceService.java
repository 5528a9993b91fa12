package com.dalritra.devicemgt;

/**
 * Basic operations of a device (service token of StorageDevice.getService).
 */
public interface BasicDeviceService extends FeatureService {
}
