package com.dalritra.devicemgt;

/**
 * Copy services of a device: snapshots, volume copies, mirrors (see CopyServicesService2).
 */
public interface CopyServicesService extends FeatureService {
}
