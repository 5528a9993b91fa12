package com.dalritra.devicemgt;

/**
 * Second generation of the volume management service (service token of StorageDevice.getService).
 */
public interface VolumeManagmentService2 extends VolumeManagmentService {
}
