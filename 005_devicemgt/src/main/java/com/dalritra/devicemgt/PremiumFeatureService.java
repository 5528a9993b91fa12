/*
 * Per-device service that reports whether partitioning is enabled, failing with SanModelException.
 */
package com.dalritra.devicemgt;

import com.dalritra.devicemgt.exceptions.SanModelException;

/**
 * Licensed (premium) features of a device.
 */
public interface PremiumFeatureService extends FeatureService {

	boolean isPartitioningEnabled() throws SanModelException;
}
