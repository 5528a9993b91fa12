package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.CopyServicesService2;
import com.dalritra.devicemgt.HardwareManagementService;
import com.dalritra.devicemgt.StorageDevice;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.UnknownSanObjectException;
import com.dalritra.devicemgt.model.AmgIncompleteMember;
import com.dalritra.devicemgt.model.AmgMember;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.AsyncCommunicationData;
import com.dalritra.devicemgt.model.AsyncMirrorGroup;
import com.dalritra.devicemgt.model.AsyncMirrorGroupSyncProgress;
import com.dalritra.devicemgt.model.HbaPort;
import com.dalritra.devicemgt.model.JobProgress;
import com.dalritra.devicemgt.model.MappableObject;
import com.dalritra.devicemgt.model.Pit;
import com.dalritra.devicemgt.model.PitFullPolicy;
import com.dalritra.devicemgt.model.PitGroup;
import com.dalritra.devicemgt.model.PitView;
import com.dalritra.devicemgt.model.PitViewMode;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.RemoteArrayData;
import com.dalritra.devicemgt.model.RemoteTarget;
import com.dalritra.devicemgt.model.ScsiRemoteConnection;
import com.dalritra.devicemgt.model.StoragePool;
import com.dalritra.devicemgt.model.Volume;

import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.VolumeGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Snapshot (point-in-time) and asynchronous mirroring services of a legacy array, over its cached
 * object graph.
 * <p>
 * The object graph of the protocol holds volumes and volume groups but no point-in-time or
 * mirror objects, and the protocol has no commands that create or change them. So the lists of
 * such objects are those of the graph (none), an operation on an existing one fails because the
 * array does not hold it, and an operation that would create one fails once its preconditions
 * (premium feature enabled, base volume on the array) are met.
 */
public class LegacyCopyServiceService implements CopyServicesService2 {

	/** Premium feature code of snapshots (point-in-time images) */
	static final int FEATURE_SNAPSHOT = 1;
	/** Premium feature code of asynchronous mirroring */
	static final int FEATURE_ASYNC_MIRROR = 5;

	private final LegacyStorageDevice device;
	private final ObjectBundleCache2 cache;
	private final Logger debugLog;

	public LegacyCopyServiceService(LegacyStorageDevice device, ObjectBundleCache2 cache, Logger debugLog) {
		this.device = device;
		this.cache = cache;
		this.debugLog = debugLog;
	}

	/**
	 * Point-in-time and mirror objects are not part of the protocol's object graph, so two
	 * graphs never differ in them: no events.
	 */
	List<ModelEvent> checkForEvents(ObjectBundle oldGraph, ObjectBundle newGraph) throws SanModelException {
		return new ArrayList<ModelEvent>();
	}

	// ---- helpers -------------------------------------------------------------------------

	/** Reads the graph again from the array unless the cached one will do. */
	private ObjectBundle graph(boolean cached) throws SanModelException {
		if (!cached)
			device.requestAndWaitForUpdate();
		return cache.getObjectBundle();
	}

	private static UnknownSanObjectException notOnArray(String kind, Object ob) {
		return new UnknownSanObjectException(kind + " is not on the array: " + ob);
	}

	/**
	 * Fails unless the premium feature is enabled and the array has a command for the
	 * operation; the protocol has none for copy services.
	 */
	private void create(String operation, int featureCode) throws SanModelException {
		if (!com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions.isFeatureEnabled(featureCode,
				cache.getObjectBundle()))
			throw new SanModelException("Premium feature " + featureCode + " needed for " + operation
					+ " is not enabled on the array");
		debugLog.fine("No protocol command for " + operation);
		throw new SanModelException("The array offers no command for " + operation);
	}

	/** Fails unless the volume is one of the array's. */
	private void checkVolume(MappableObject volume) throws SanModelException {
		devmgr.versioned.symbol.Volume[] volumes = cache.getObjectBundle().getVolume();
		if (volumes != null) {
			for (devmgr.versioned.symbol.Volume v : volumes) {
				if (ByteUtils.getHexString(v.getVolumeRef().getRefToken()).equals(volume.getId()))
					return;
			}
		}
		throw notOnArray("Volume", volume);
	}

	/** @return the other devices among devices that have asynchronous mirroring enabled */
	private List<StorageDevice> mirrorCapable(Collection<StorageDevice> devices) throws SanModelException {
		List<StorageDevice> ret = new ArrayList<StorageDevice>();
		for (StorageDevice d : devices) {
			if (d.getId().equals(device.getInfo().getId()) || !d.isOnline())
				continue;
			HardwareManagementService hw = d.getService(HardwareManagementService.class);
			if (hw != null && hw.getSupportedFeatures().contains(PremiumFeatureType.asyncMirror))
				ret.add(d);
		}
		return ret;
	}

	/**
	 * @return the array's storage pools with their volumes of at least minBytes
	 */
	Map<StoragePool, List<Volume>> poolsWithVolumes(long minBytes) {
		ObjectBundle bundle = cache.getObjectBundle();
		Map<StoragePool, List<Volume>> ret = new LinkedHashMap<StoragePool, List<Volume>>();
		if (bundle.getVolumeGroup() == null)
			return ret;
		for (VolumeGroup vg : bundle.getVolumeGroup()) {
			List<Volume> volumes = new ArrayList<Volume>();
			if (bundle.getVolume() != null) {
				for (devmgr.versioned.symbol.Volume v : bundle.getVolume()) {
					if (java.util.Arrays.equals(v.getVolumeGroupRef().getRefToken(), vg.getVolumeGroupRef().getRefToken())
							&& v.getCapacity() >= minBytes)
						volumes.add(new Volume(ByteUtils.getHexString(v.getVolumeRef().getRefToken())));
				}
			}
			ret.put(VolumeService.makeStoragePool(vg, bundle), volumes);
		}
		return ret;
	}

	// ---- point-in-time images ---------------------------------------------------------------

	@Override
	public String addPitGroup(MappableObject target, String pitGroupName, int repositoryPercent, int pitRollbackCount,
			int pitMaxCount, PitFullPolicy pitFullPolicy, StoragePool repositoryPool) throws SanModelException {
		checkVolume(target);
		create("creating point-in-time group " + pitGroupName, FEATURE_SNAPSHOT);
		return null;
	}

	@Override
	public String addPit(PitGroup pitGroup) throws SanModelException {
		throw notOnArray("Point-in-time group", pitGroup);
	}

	@Override
	public String addPitView(String pitViewName, int pitViewAccessType, String pitGroupId, PitViewMode pitViewMode,
			int pitId, MappableObject host, StoragePool repositoryPool) throws SanModelException {
		throw notOnArray("Point-in-time group", pitGroupId);
	}

	@Override
	public void deletePitGroup(PitGroup pitGroup) throws SanModelException {
		throw notOnArray("Point-in-time group", pitGroup);
	}

	@Override
	public void deletePit(Pit pit) throws SanModelException {
		throw notOnArray("Point-in-time image", pit);
	}

	/**
	 * Deletes the images one by one; stops at the first that fails.
	 */
	@Override
	public void deletePits(List<Pit> pits) throws SanModelException {
		for (Pit pit : pits)
			deletePit(pit);
	}

	@Override
	public void deletePitView(PitView pitView) throws SanModelException {
		throw notOnArray("Point-in-time view", pitView);
	}

	@Override
	public List<Pit> getPits(MappableObject mapped, boolean cached) throws SanModelException {
		graph(cached);
		checkVolume(mapped);
		return new ArrayList<Pit>();
	}

	@Override
	public List<PitView> getPitViews(MappableObject mapped, boolean cached) throws SanModelException {
		graph(cached);
		checkVolume(mapped);
		return new ArrayList<PitView>();
	}

	@Override
	public List<PitGroup> getPitGroups(MappableObject mapped, boolean cached) throws SanModelException {
		graph(cached);
		checkVolume(mapped);
		return new ArrayList<PitGroup>();
	}

	@Override
	public List<Pit> getPits() throws SanModelException {
		graph(true);
		return new ArrayList<Pit>();
	}

	@Override
	public List<PitView> getPitViews() throws SanModelException {
		graph(true);
		return new ArrayList<PitView>();
	}

	@Override
	public List<PitGroup> getPitGroups() throws SanModelException {
		graph(true);
		return new ArrayList<PitGroup>();
	}

	@Override
	public void changePitGroupParams(PitGroup pitGroup) throws SanModelException {
		throw notOnArray("Point-in-time group", pitGroup);
	}

	@Override
	public void changePitViewParams(PitView pitView) throws SanModelException {
		throw notOnArray("Point-in-time view", pitView);
	}

	@Override
	public void renamePitGroup(PitGroup pitGroup, String newName) throws SanModelException {
		throw notOnArray("Point-in-time group", pitGroup);
	}

	@Override
	public void renamePitView(PitView pitView, String newName) throws SanModelException {
		throw notOnArray("Point-in-time view", pitView);
	}

	// ---- asynchronous mirroring --------------------------------------------------------------

	/**
	 * One entry per other online array with asynchronous mirroring enabled.
	 */
	@Override
	public List<RemoteArrayData> getAllRemoteArrayData(Collection<StorageDevice> devices) throws SanModelException {
		List<RemoteArrayData> ret = new ArrayList<RemoteArrayData>();
		for (int i = 0; i < mirrorCapable(devices).size(); i++)
			ret.add(new RemoteArrayData());
		return ret;
	}

	/**
	 * One target per other online array with asynchronous mirroring enabled.
	 */
	@Override
	public List<RemoteTarget> getRemoteTargets(Collection<StorageDevice> devices) throws SanModelException {
		List<RemoteTarget> ret = new ArrayList<RemoteTarget>();
		for (int i = 0; i < mirrorCapable(devices).size(); i++)
			ret.add(new RemoteTarget());
		return ret;
	}

	/**
	 * @return the kinds of the array's host ports (a mirror link runs over one of them)
	 */
	@Override
	public List<String> getArvmPortTypes() throws SanModelException {
		Set<String> types = new LinkedHashSet<String>();
		for (HbaPort port : device.getHardwareService().getStoragePorts())
			types.add(port.getTypeString());
		return new ArrayList<String>(types);
	}

	@Override
	public List<ArrayMetaData> getArvmArrayCandidates(Collection<StorageDevice> existingDevices) throws SanModelException {
		List<ArrayMetaData> ret = new ArrayList<ArrayMetaData>();
		for (StorageDevice d : mirrorCapable(existingDevices))
			ret.add(new ArrayMetaData(d.getInfo()));
		return ret;
	}

	@Override
	public List<AsyncMirrorGroup> getAmgsLite(boolean detailed) throws SanModelException {
		graph(true);
		return new ArrayList<AsyncMirrorGroup>();
	}

	@Override
	public List<AsyncMirrorGroup> getAmgs(Collection<StorageDevice> existingDevices, RemoteArrayData localArray,
			boolean detailed) throws SanModelException {
		return getAmgsLite(detailed);
	}

	@Override
	public List<AmgMember> getAmgMembersLite(AsyncMirrorGroup group, boolean detailed) throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public List<AmgMember> getAmgMembers(Collection<StorageDevice> existingDevices, RemoteArrayData localArray,
			AsyncMirrorGroup group, boolean detailed) throws SanModelException {
		return getAmgMembersLite(group, detailed);
	}

	@Override
	public List<AmgIncompleteMember> getAmgIncompleteMembersLite(AsyncMirrorGroup group, boolean detailed)
			throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public List<AmgIncompleteMember> getAmgIncompleteMembers(Collection<StorageDevice> existingDevices,
			RemoteArrayData localArray, AsyncMirrorGroup group, boolean detailed) throws SanModelException {
		return getAmgIncompleteMembersLite(group, detailed);
	}

	/**
	 * @return id -> name of the other online arrays with asynchronous mirroring enabled
	 */
	@Override
	public Map<String, String> getArvmArrays(Collection<StorageDevice> arrayCandidateDevices) throws SanModelException {
		Map<String, String> ret = new LinkedHashMap<String, String>();
		for (StorageDevice d : mirrorCapable(arrayCandidateDevices))
			ret.put(d.getId(), d.getName());
		return ret;
	}

	@Override
	public Map<AsyncMirrorGroup, List<AmgMember>> getAmgsAndMembers(Collection<String> arrayIds, RemoteArrayData local)
			throws SanModelException {
		Map<AsyncMirrorGroup, List<AmgMember>> ret = new LinkedHashMap<AsyncMirrorGroup, List<AmgMember>>();
		for (AsyncMirrorGroup g : getAmgsLite(true))
			ret.put(g, getAmgMembersLite(g, true));
		return ret;
	}

	@Override
	public boolean isArvmActive() throws SanModelException {
		return com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions.isFeatureEnabled(FEATURE_ASYNC_MIRROR,
				cache.getObjectBundle());
	}

	@Override
	public void activateFibreChannelCheckPointBasedAsyncMirroring() throws SanModelException {
		create("activating asynchronous mirroring", FEATURE_ASYNC_MIRROR);
	}

	@Override
	public void deactivateFibreChannelCheckPointBasedAsyncMirroring() throws SanModelException {
		if (!isArvmActive())
			throw new SanModelException("Asynchronous mirroring is not active on the array");
		create("deactivating asynchronous mirroring", FEATURE_ASYNC_MIRROR);
	}

	@Override
	public void createAsyncMirrorGroup(RemoteArrayData remote, String primaryConnectionId, String secondaryConnectionId,
			int syncInterval, int peakricalIntervalS, int reserveLun, int warnReserveLun, boolean autoUseReserve, String name)
			throws SanModelException {
		create("creating mirror group " + name, FEATURE_ASYNC_MIRROR);
	}

	@Override
	public void deleteAsyncMirrorGroup(AsyncMirrorGroup group, boolean automaticallyRemoveGroupMembers)
			throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public void addAsyncMirrorGroupMember(AsyncMirrorGroup group, StoragePool primaryPool, Volume primaryVolume,
			StoragePool secondaryPool, Volume secondaryVolume, RemoteArrayData remote, long secondarytAllocatedVolumeByteCount,
			boolean createSecondarySoFirstSyncIsFaster) throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public void addAsyncMirrorGroupPrimaryMember(AsyncMirrorGroup group, StoragePool primaryPool, Volume primaryVolume,
			RemoteArrayData remote, long syncPriorityMilis, boolean createSecondarySoFirstSyncIsFaster)
			throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public void addAsyncMirrorGroupSecondaryMember(AmgIncompleteMember incompleteMember, StoragePool secondaryStoragePool,
			Volume secondaryVolume, boolean checkEachLun, boolean removePrimaryOnSecondaryFail) throws SanModelException {
		throw notOnArray("Incomplete mirror member", incompleteMember);
	}

	@Override
	public void removeAsyncMirrorGroupIncompleteMember(AmgIncompleteMember incompleteMember) throws SanModelException {
		throw notOnArray("Incomplete mirror member", incompleteMember);
	}

	@Override
	public void removeAsyncMirrorGroupMember(AmgMember member, boolean automaticallyRemoveVolume) throws SanModelException {
		throw notOnArray("Mirror member", member);
	}

	@Override
	public void removeAsyncMirrorGroupMemberForce(AmgMember member, boolean isAutoResume, boolean automaticallyRemoveVolume)
			throws SanModelException {
		throw notOnArray("Mirror member", member);
	}

	@Override
	public void changeAsyncMirrorGroupRole(AsyncMirrorGroup group, boolean isReversed, boolean isAutoResume)
			throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	/**
	 * Pools and volumes of at least requestedSizeBytes on the given other arrays that could hold
	 * the secondary side of a mirror.
	 */
	@Override
	public Map<StoragePool, List<Volume>> getArvmSecondaryInfo(Collection<StorageDevice> sideicarAvailableRemotes,
			long requestedSizeBytes, String warnIfNoVolumeOnSideCar, RemoteArrayData local, int progressToSkip)
			throws SanModelException {
		Map<StoragePool, List<Volume>> ret = new LinkedHashMap<StoragePool, List<Volume>>();
		for (StorageDevice d : mirrorCapable(sideicarAvailableRemotes)) {
			CopyServicesService2 remote = d.getService(CopyServicesService2.class);
			if (remote instanceof LegacyCopyServiceService)
				ret.putAll(((LegacyCopyServiceService) remote).poolsWithVolumes(requestedSizeBytes));
		}
		if (ret.isEmpty())
			debugLog.fine(warnIfNoVolumeOnSideCar);
		return ret;
	}

	/**
	 * The array's pools and volumes; none is in a mirror group, since the array holds none.
	 */
	@Override
	public Map<StoragePool, List<Volume>> getArvmVolumeCandidates(boolean addVolumeToExistingAmg, int progressToSKip)
			throws SanModelException {
		return poolsWithVolumes(0);
	}

	@Override
	public List<JobProgress> getAsyncMirrorSyncProgress(List<AsyncMirrorGroup> amgs) throws SanModelException {
		for (AsyncMirrorGroup g : amgs)
			throw notOnArray("Mirror group", g);
		return new ArrayList<JobProgress>();
	}

	@Override
	public List<AsyncMirrorGroupSyncProgress> getAsyncMirrorGroupSyncProgress(List<AsyncMirrorGroup> amgs)
			throws SanModelException {
		for (AsyncMirrorGroup g : amgs)
			throw notOnArray("Mirror group", g);
		return new ArrayList<AsyncMirrorGroupSyncProgress>();
	}

	@Override
	public void suspendAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public void resumeAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public void synchronizeAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public List<AsyncCommunicationData> testAsyncMirrorGroupComm(AsyncMirrorGroup group, int numberOfAttempts)
			throws SanModelException {
		throw notOnArray("Mirror group", group);
	}

	@Override
	public List<ScsiRemoteConnection> getAmgRemoteConnections(AsyncMirrorGroup group) throws SanModelException {
		throw notOnArray("Mirror group", group);
	}
}
