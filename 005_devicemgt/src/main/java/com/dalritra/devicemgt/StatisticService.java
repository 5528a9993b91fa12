/*
 * Per-device service for synchronous I/O statistics. For volumes and drives alike it answers for
 * one id, a collection of ids or everything, and it can reset the cumulative counters.
 */
package com.dalritra.devicemgt;

import java.util.Collection;
import java.util.List;

import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.DiskIOStats;
import com.dalritra.devicemgt.model.VolumeIOStats;

/**
 * I/O statistics of the volumes and drives of a device.
 */
public interface StatisticService extends FeatureService {

	long getConfigGen();

	/**
	 * The single-id form still returns a list.
	 */
	List<VolumeIOStats> getVolumeIOStats(String volumeId) throws SanModelException;

	List<VolumeIOStats> getVolumeIOStats(Collection<String> volumeIds) throws SanModelException;

	List<VolumeIOStats> getAllVolumeIOStats() throws SanModelException;

	List<DiskIOStats> getDiskIOStats(String diskId) throws SanModelException;

	List<DiskIOStats> getDiskIOStats(Collection<String> diskIds) throws SanModelException;

	List<DiskIOStats> getAllDiskIOStats() throws SanModelException;

	void resetCumulativeStatistics() throws SanModelException;
}
