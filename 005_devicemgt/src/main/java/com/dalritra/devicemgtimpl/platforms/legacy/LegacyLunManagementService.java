/*
 * Turns the LUN mappings of two successive object graphs of a legacy array into model events.
 * checkForEvents builds a one-off ModelEventUpdateGenerator keyed on the hex mapping ref. With no
 * comparator, the @EventCompare fields of the model LunMapping decide what counts as a change.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.LunManagementService;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;

import devmgr.versioned.symbol.LunMapping;

import devmgr.versioned.symbol.ObjectBundle;

import java.util.List;
import java.util.logging.Logger;

/**
 * LUN mappings of a legacy array.
 */
public class LegacyLunManagementService implements LunManagementService {

	private final LegacyStorageDevice device;
	private final ObjectBundleCache2 cache;
	private final Logger debugLog;

	public LegacyLunManagementService(LegacyStorageDevice device, ObjectBundleCache2 cache, Logger debugLog) {
		this.device = device;
		this.cache = cache;
		this.debugLog = debugLog;
	}

	/**
	 * Events for LUN mappings added, removed or changed (LUN, volume, host or host group) between
	 * the two graphs.
	 */
	List<ModelEvent> checkForEvents(ObjectBundle oldGraph, ObjectBundle newGraph) throws SanModelException {
		// A null comparator means each matched mapping is built twice as a model object, once from
		// each graph, and the annotated fields are diffed by reflection.
		return new ModelEventUpdateGenerator<LunMapping>(ManagedObjectType.lunmapping, null) {
			@Override
			public String getRefString(LunMapping symOb) {
				return ByteUtils.getHexString(symOb.getLunMappingRef().getRefToken());
			}

			@Override
			public LunMapping[] getArrayOfOb(ObjectBundle graph) {
				return graph.getLunMapping();
			}

			@Override
			public ManagedObject makeManagedObject(LunMapping symOb, ObjectBundle bundle) {
				// The model id is the same hex ref used as the matching key, so events for one
				// mapping carry one id across refreshes.
				com.dalritra.devicemgt.model.LunMapping ret = new com.dalritra.devicemgt.model.LunMapping(getRefString(symOb));
				ret.setLun(symOb.getLun());
				ret.setVolumeId(ByteUtils.getHexString(symOb.getVolumeRef().getRefToken()));
				// The map ref is kept as hex only; whether it names a host or a host group is not
				// resolved here.
				ret.setMappedId(ByteUtils.getHexString(symOb.getMapRef().getRefToken()));
				return ret;
			}
		}.generateEvents(oldGraph, newGraph);
	}
}
