package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.LunManagementService;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;

import devmgr.versioned.symbol.ObjectBundle;

import java.util.ArrayList;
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
	 * The protocol's object graph carries no LUN mappings, so two graphs never differ in them: no
	 * events.
	 */
	List<ModelEvent> checkForEvents(ObjectBundle oldGraph, ObjectBundle newGraph) throws SanModelException {
		return new ArrayList<ModelEvent>();
	}
}
