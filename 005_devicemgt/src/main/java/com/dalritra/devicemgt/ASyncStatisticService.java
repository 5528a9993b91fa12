package com.dalritra.devicemgt;

import java.util.Map;

import com.dalritra.devicemgt.model.DiskIOStats;
import com.dalritra.devicemgt.model.VolumeAndDiskStatsSet;
import com.dalritra.devicemgt.model.VolumeIOStats;

/**
 * Collects the drive and volume statistics of a device in the background.
 */
public interface ASyncStatisticService extends FeatureService {

	/**
	 * Collects all drive and volume statistics and hands them to the callback. The previous
	 * statistics (may be null) allow deltas.
	 */
	void fetchAllDiskAndVolumeStats(Map<String, DiskIOStats> previousDiskStats,
			Map<String, VolumeIOStats> previousVolumeStats, ASyncCallback<VolumeAndDiskStatsSet> callback);
}
