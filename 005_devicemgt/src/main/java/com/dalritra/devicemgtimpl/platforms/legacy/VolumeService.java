/*
 * Derives storage pool and volume change events from two object graphs and builds the model
 * StoragePool that SaveConfig also uses. generateEvents runs a fresh pool generator, then a fresh
 * volume generator, and concatenates their at most one event each, pools first. Pools are diffed
 * through the model's @EventCompare fields, volumes through an explicit comparator on label,
 * capacity, status and group ref. The static helpers map protocol RAID levels and status strings
 * to model enums and compute pool space from the volumes and drives of the same graph.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.VolumeManagmentService2;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgt.model.RaidLevel;
import com.dalritra.devicemgt.model.StoragePool;
import com.dalritra.devicemgt.model.VolumeGroupState;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolCompare;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.Drive;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.Volume;
import devmgr.versioned.symbol.VolumeGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Volumes and volume groups (storage pools) of a legacy array, read from the cached object graph.
 */
public class VolumeService implements VolumeManagmentService2 {

	private final LegacyStorageDevice device;
	private final ObjectBundleCache2 cache;
	private final Logger debugLog;

	public VolumeService(LegacyStorageDevice device, ObjectBundleCache2 cache, Logger debugLog) {
		this.device = device;
		this.cache = cache;
		this.debugLog = debugLog;
	}

	/**
	 * Events for added, removed and changed storage pools and volumes.
	 */
	List<ModelEvent> generateEvents(ObjectBundle oldGraph, ObjectBundle newGraph) throws SanModelException {
		List<ModelEvent> ret = new ArrayList<ModelEvent>();
		ret.addAll(poolEvents().generateEvents(oldGraph, newGraph));
		ret.addAll(volumeEvents().generateEvents(oldGraph, newGraph));
		// Logs only when something changed; device is read only for its URLs in the message.
		if (!ret.isEmpty())
			debugLog.fine("Volume configuration changed on " + device.getInfo().getUrls());
		return ret;
	}

	private ModelEventUpdateGenerator<VolumeGroup> poolEvents() {
		// With no comparator, which StoragePool fields carry @EventCompare decides what counts as
		// a pool change, and both sides are computed by makeStoragePool from their own graph.
		return new ModelEventUpdateGenerator<VolumeGroup>(ManagedObjectType.storagepool, null) {
			@Override
			public String getRefString(VolumeGroup symOb) {
				return ByteUtils.getHexString(symOb.getVolumeGroupRef().getRefToken());
			}

			@Override
			public VolumeGroup[] getArrayOfOb(ObjectBundle graph) {
				return graph.getVolumeGroup();
			}

			@Override
			public ManagedObject makeManagedObject(VolumeGroup symOb, ObjectBundle bundle) {
				return makeStoragePool(symOb, bundle);
			}
		};
	}

	private ModelEventUpdateGenerator<Volume> volumeEvents() {
		// The names reported are the model Volume's field names, so listeners can tell which
		// property moved.
		return new ModelEventUpdateGenerator<Volume>(ManagedObjectType.volume, new SymbolCompare<Volume>() {
			@Override
			public List<String> compare(Volume oldOb, Volume newOb) {
				List<String> ret = new ArrayList<String>();
				// Labels are compared after getName decoding, so two raw labels that decode to the
				// same text count as equal.
				if (!SymbolHelperFunctions.getName(oldOb.getLabel()).equals(SymbolHelperFunctions.getName(newOb.getLabel())))
					ret.add("name");
				if (oldOb.getCapacity() != newOb.getCapacity())
					ret.add("capacity");
				String o = oldOb.getStatus();
				// Null-aware: null to null is no change, while null to a value or back is.
				if (o == null ? newOb.getStatus() != null : !o.equals(newOb.getStatus()))
					ret.add("status");
				// A volume moved to another group is reported as storagePoolId, since a pool's id
				// is its group ref in hex.
				if (!Arrays.equals(oldOb.getVolumeGroupRef().getRefToken(), newOb.getVolumeGroupRef().getRefToken()))
					ret.add("storagePoolId");
				return ret;
			}
		}) {
			@Override
			public String getRefString(Volume symOb) {
				return ByteUtils.getHexString(symOb.getVolumeRef().getRefToken());
			}

			@Override
			public Volume[] getArrayOfOb(ObjectBundle graph) {
				return graph.getVolume();
			}

			@Override
			public ManagedObject makeManagedObject(Volume symOb, ObjectBundle bundle) {
				// The model volume carries only its id; every change is detected by the comparator
				// on the protocol objects.
				return new com.dalritra.devicemgt.model.Volume(getRefString(symOb));
			}
		};
	}

	/**
	 * The model view of a volume group: used space = capacity of its volumes, total space = the
	 * space its drives give at its RAID level (with the smallest drive's capacity).
	 */
	static StoragePool makeStoragePool(VolumeGroup vg, ObjectBundle bundle) {
		byte[] ref = vg.getVolumeGroupRef().getRefToken();
		long used = 0;
		int volumes = 0;
		if (bundle.getVolume() != null) {
			for (Volume v : bundle.getVolume()) {
				if (Arrays.equals(ref, v.getVolumeGroupRef().getRefToken())) {
					used += v.getCapacity();
					volumes++;
				}
			}
		}
		int drives = 0;
		// Long.MAX_VALUE only seeds the minimum; with zero drives the total is set to 0 instead of
		// using it.
		long smallest = Long.MAX_VALUE;
		if (bundle.getDrive() != null) {
			for (Drive d : bundle.getDrive()) {
				if (d.getCurrentVolumeGroupRef() != null && Arrays.equals(ref, d.getCurrentVolumeGroupRef().getRefToken())) {
					drives++;
					smallest = Math.min(smallest, d.getRawCapacity());
				}
			}
		}
		RaidLevel raid = raidLevel(vg.getRaidLevel());
		// Example: RAID 5 with 4 drives whose smallest is 100 bytes gives (4 - 1) * 100 = 300;
		// RAID 1 with 5 drives counts 5 / 2 = 2 data drives, so the odd drive adds nothing.
		long total = drives == 0 ? 0 : dataDrives(raid, drives) * smallest;
		StoragePool ret = new StoragePool(ByteUtils.getHexString(ref), SymbolHelperFunctions.getName(vg.getLabel()), raid,
				state(vg.getStatus()), used, total);
		ret.setWwn(ByteUtils.getHexString(vg.getWorldWideName()));
		ret.setNumberOfVolumes(volumes);
		return ret;
	}

	/**
	 * RAID 1 halves with integer division; raid0 and unknown levels count every drive as data.
	 */
	private static long dataDrives(RaidLevel raid, int drives) {
		switch (raid) {
		case raid1:
			return drives / 2;
		case raid3:
		case raid5:
			return drives - 1;
		case raid6:
			return drives - 2;
		default:
			return drives;
		}
	}

	/**
	 * Any level other than 0, 1, 3, 5 or 6 maps to unknown, which dataDrives then treats like
	 * raid0.
	 */
	static RaidLevel raidLevel(int level) {
		switch (level) {
		case 0:
			return RaidLevel.raid0;
		case 1:
			return RaidLevel.raid1;
		case 3:
			return RaidLevel.raid3;
		case 5:
			return RaidLevel.raid5;
		case 6:
			return RaidLevel.raid6;
		default:
			return RaidLevel.unknown;
		}
	}

	/**
	 * Matching is exact and case sensitive; null or any other string gives unknown.
	 */
	static VolumeGroupState state(String status) {
		if ("optimal".equals(status))
			return VolumeGroupState.optimal;
		if ("degraded".equals(status))
			return VolumeGroupState.degraded;
		if ("failed".equals(status))
			return VolumeGroupState.failed;
		return VolumeGroupState.unknown;
	}
}
