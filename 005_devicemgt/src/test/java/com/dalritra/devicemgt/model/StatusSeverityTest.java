package com.dalritra.devicemgt.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatusSeverityTest {

	/** The roll-up the servlet and QueryData do: keep the status with the lower severity. */
	private static DeviceMetaStatus rollUp(StorageSystemStatus... members) {
		DeviceMetaStatus ret = DeviceMetaStatus.optimal;
		for (StorageSystemStatus s : members) {
			DeviceMetaStatus tmp = s.getMetaStatus();
			ret = tmp.getRelativeSeverity() < ret.getRelativeSeverity() ? tmp : ret;
		}
		return ret;
	}

	@Test
	public void aFolderShowsTheWorstStatusOfItsArrays() {
		assertEquals(DeviceMetaStatus.optimal, rollUp());
		assertEquals(DeviceMetaStatus.unknown, rollUp(StorageSystemStatus.optimal, StorageSystemStatus.unknown));
		assertEquals(DeviceMetaStatus.needsattn,
				rollUp(StorageSystemStatus.notsupported, StorageSystemStatus.needsAttn, StorageSystemStatus.unknown));
		assertEquals(DeviceMetaStatus.offline, rollUp(StorageSystemStatus.needsAttn, StorageSystemStatus.failed));
	}

	@Test
	public void failedAndOfflineRollUpToOfflineAndConvertBackToOffline() {
		assertEquals(DeviceMetaStatus.offline, StorageSystemStatus.failed.getMetaStatus());
		assertEquals(StorageSystemStatus.offline, StorageSystemStatus.convertMetaStatus(DeviceMetaStatus.offline));
		for (DeviceMetaStatus m : DeviceMetaStatus.values()) {
			assertEquals(m, StorageSystemStatus.convertMetaStatus(m).getMetaStatus());
		}
	}
}
