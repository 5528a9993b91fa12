/*
 * Licensable array features by constant name, with unknown as the last constant.
 */
package com.dalritra.devicemgt.model;

/**
 * Licensed (premium) features of an array.
 */
public enum PremiumFeatureType {
	storagePartitioning, snapshot, volumeCopy, remoteMirror, asyncMirror, thinProvisioning, dataAssurance, driveSecurity, ssdCache, unknown
}
