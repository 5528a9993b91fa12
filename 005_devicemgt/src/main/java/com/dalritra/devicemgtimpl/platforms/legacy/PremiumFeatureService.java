/*
 * Answers premium-feature queries for one array from its cached object bundle. The partitioning
 * check asks SymbolHelperFunctions.isFeatureEnabled about feature id 3 in the current bundle.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymClientFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;

import java.util.logging.Logger;

public class PremiumFeatureService implements
		com.dalritra.devicemgt.PremiumFeatureService {
	SymbolHelperFunctions funcs;
	SymClientFactory client;
	ObjectBundleCache2 objectBundleCache;
	Logger debugLog;
	LegacyStorageDevice device;
	
	public PremiumFeatureService(LegacyStorageDevice device, ObjectBundleCache2 objectBundleCache, Logger debugLog) {
		this.device = device;
		this.client = device.client;
		this.objectBundleCache = objectBundleCache;
		this.debugLog = debugLog;
		funcs = new SymbolHelperFunctions(client, debugLog );
	}
	
	@Override
	public boolean isPartitioningEnabled() throws SanModelException {
		boolean enabled;
		// Uses only the cached bundle, with no device round trip, so the answer is only as fresh
		// as the cache.
		enabled = SymbolHelperFunctions.isFeatureEnabled(3,objectBundleCache.getObjectBundle());
		return(enabled);
	}

}
