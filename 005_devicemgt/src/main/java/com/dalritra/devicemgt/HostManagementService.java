package com.dalritra.devicemgt;

/**
 * Host and host-group management of a device (service token of StorageDevice.getService).
 */
public interface HostManagementService extends FeatureService {
}
