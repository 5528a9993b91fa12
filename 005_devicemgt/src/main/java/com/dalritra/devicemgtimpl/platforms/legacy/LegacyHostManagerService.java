/*
 * Turns the hosts and host groups (clusters) of a legacy array's ObjectBundle graph into model
 * Host and HostGroup objects, and lists the model events between an old and a new graph.
 * checkForEvents gives one anonymous ModelEventUpdateGenerator for each object kind. Each one
 * supplies the object array, a hex key from the ref token, and a builder for the model object. The
 * builders share isMapped, which marks an object as LUN-mapped when some mapping in the same
 * bundle points at its ref.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.HostManagementService;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.FibreHbaPort;
import com.dalritra.devicemgt.model.HbaPort;
import com.dalritra.devicemgt.model.Host;
import com.dalritra.devicemgt.model.HostGroup;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.AbstractRef;
import devmgr.versioned.symbol.Cluster;
import devmgr.versioned.symbol.HostPort;
import devmgr.versioned.symbol.LunMapping;

import devmgr.versioned.symbol.ObjectBundle;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Hosts and host groups of a legacy array.
 */
public class LegacyHostManagerService implements HostManagementService {

	private final LegacyStorageDevice device;
	private final ObjectBundleCache2 cache;
	private final Logger debugLog;

	public LegacyHostManagerService(LegacyStorageDevice device, ObjectBundleCache2 cache, Logger debugLog) {
		this.device = device;
		this.cache = cache;
		this.debugLog = debugLog;
	}

	/**
	 * Events for hosts and host groups added, removed or changed (name, type, group, ports, LUN
	 * mapped or not) between the two graphs.
	 */
	List<ModelEvent> checkForEvents(ObjectBundle oldGraph, ObjectBundle newGraph) throws SanModelException {
		// Host events come first in the list, then host group events.
		List<ModelEvent> ret = new ArrayList<ModelEvent>();
		ret.addAll(new ModelEventUpdateGenerator<devmgr.versioned.symbol.Host>(ManagedObjectType.host, null) {
			@Override
			public String getRefString(devmgr.versioned.symbol.Host symOb) {
				// The key is the same hex string that makeHost uses as the Host id, so the event
				// key and the model id agree.
				return ByteUtils.getHexString(symOb.getHostRef().getRefToken());
			}

			@Override
			public devmgr.versioned.symbol.Host[] getArrayOfOb(ObjectBundle graph) {
				return graph.getHost();
			}

			@Override
			public ManagedObject makeManagedObject(devmgr.versioned.symbol.Host symOb, ObjectBundle bundle) {
				return makeHost(symOb, bundle);
			}
		}.generateEvents(oldGraph, newGraph));
		ret.addAll(new ModelEventUpdateGenerator<Cluster>(ManagedObjectType.hostgroup, null) {
			@Override
			public String getRefString(Cluster symOb) {
				return ByteUtils.getHexString(symOb.getClusterRef().getRefToken());
			}

			@Override
			public Cluster[] getArrayOfOb(ObjectBundle graph) {
				return graph.getCluster();
			}

			@Override
			public ManagedObject makeManagedObject(Cluster symOb, ObjectBundle bundle) {
				// The group's id is its ref hex, the same string used as this generator's key.
				HostGroup ret = new HostGroup(getRefString(symOb), SymbolHelperFunctions.getName(symOb.getLabel()));
				ret.setLunMapped(isMapped(symOb.getClusterRef(), bundle));
				return ret;
			}
		}.generateEvents(oldGraph, newGraph));
		return ret;
	}

	private static Host makeHost(devmgr.versioned.symbol.Host h, ObjectBundle bundle) {
		String id = ByteUtils.getHexString(h.getHostRef().getRefToken());
		List<HbaPort> ports = new ArrayList<HbaPort>();
		HostPort[] initiators = h.getInitiators();
		// A null initiator array gives a host with an empty port list instead of an exception.
		for (int i = 0; initiators != null && i < initiators.length; i++)
			ports.add(new FibreHbaPort(id + ":" + initiators[i].getAddress(), "", initiators[i].getAddress()));
		Host ret = new Host(id, SymbolHelperFunctions.getName(h.getLabel()), h.getHostType(),
				h.getClusterRef() == null ? null : ByteUtils.getHexString(h.getClusterRef().getRefToken()), ports);
		ret.setLunMapped(isMapped(h.getHostRef(), bundle));
		return ret;
	}

	/** @return whether a volume is mapped to the host or host group */
	private static boolean isMapped(AbstractRef ref, ObjectBundle bundle) {
		LunMapping[] mappings = bundle.getLunMapping();
		// A null mapping array means nothing is mapped, so the method returns false.
		for (int i = 0; mappings != null && i < mappings.length; i++) {
			// Tokens are compared by byte content, and the first match ends the scan.
			if (java.util.Arrays.equals(mappings[i].getMapRef().getRefToken(), ref.getRefToken()))
				return true;
		}
		return false;
	}
}
