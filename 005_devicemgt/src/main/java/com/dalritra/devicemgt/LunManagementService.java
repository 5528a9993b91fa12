package com.dalritra.devicemgt;

/**
 * LUN mapping of a device (service token of StorageDevice.getService).
 */
public interface LunManagementService extends FeatureService {
}
