package com.dalritra.devicemgt;

/**
 * Marker of the per-device services a StorageDevice offers through getService(Class).
 */
public interface FeatureService {
}
