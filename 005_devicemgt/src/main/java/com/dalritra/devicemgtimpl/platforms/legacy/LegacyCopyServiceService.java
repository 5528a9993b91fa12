/*
 * Carries out point-in-time and asynchronous mirror operations for a legacy array by reading the
 * shared ObjectBundleCache2 graph and sending protocol commands through the device's client. Every
 * write goes through change: it sends a Command as an FTSymbolCall write call, turns a non-OK
 * ReturnCode into a translated exception, and then waits for a graph refresh, so the returned
 * graph and the cache show the result. Create methods then find the new object in that graph by
 * name or by sequence number. Lookups such as existingGroup, existingAmg and checkVolume validate
 * ids against the cached graph before any command is built. The make* converters serve both the
 * getters and checkForEvents. Questions about remote arrays look only at the other StorageDevices
 * passed in or listed online.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.CopyServicesService2;
import com.dalritra.devicemgt.HardwareManagementService;
import com.dalritra.devicemgt.StorageDevice;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.CodeType;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.MsgInfo;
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
import com.dalritra.devicemgt.model.ArvmMemberState;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgt.model.MappableObject;
import com.dalritra.devicemgt.model.Pit;
import com.dalritra.devicemgt.model.PitFullPolicy;
import com.dalritra.devicemgt.model.PitGroup;
import com.dalritra.devicemgt.model.PitStatus;
import com.dalritra.devicemgt.model.PitView;
import com.dalritra.devicemgt.model.PitViewMode;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.RemoteArrayData;
import com.dalritra.devicemgt.model.RemoteTarget;
import com.dalritra.devicemgt.model.ScsiRemoteConnection;
import com.dalritra.devicemgt.model.StoragePool;
import com.dalritra.devicemgt.model.Volume;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.FTSymbolCall;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.AMG;
import devmgr.versioned.symbol.AMGMember;
import devmgr.versioned.symbol.AbstractRef;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.PIT;
import devmgr.versioned.symbol.PITGroup;
import devmgr.versioned.symbol.PITView;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.SYMbolAPIClientV1;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.UserAssignedLabel;
import devmgr.versioned.symbol.VolumeGroup;
import devmgr.versioned.symbol.VolumeRef;

import java.io.IOException;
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
 * Point-in-time groups, images and views and asynchronous mirror groups and their members are
 * part of the object graph and are created, changed and deleted by protocol commands; after each
 * command the graph is read again, so the result shows the change. A mirror group is kept by the
 * array that holds it: the remote array is named in it, but its side is not set up from here.
 */
public class LegacyCopyServiceService implements CopyServicesService2 {

	/** Premium feature code of snapshots (point-in-time images) */
	static final int FEATURE_SNAPSHOT = 1;
	/** Premium feature code of asynchronous mirroring */
	static final int FEATURE_ASYNC_MIRROR = 5;

	/**
	 * Supplies the protocol client for writes, the graph refresh, its own id for mirrorCapable and
	 * the hardware service for host ports.
	 */
	private final LegacyStorageDevice device;
	/**
	 * The same cache HardwareService reads; every write here refreshes it through the device.
	 */
	private final ObjectBundleCache2 cache;
	private final Logger debugLog;

	public LegacyCopyServiceService(LegacyStorageDevice device, ObjectBundleCache2 cache, Logger debugLog) {
		this.device = device;
		this.cache = cache;
		this.debugLog = debugLog;
	}

	/**
	 * Events for point-in-time groups, images (type snapshot) and views added, removed or
	 * changed between the two graphs, and for mirror groups.
	 */
	List<ModelEvent> checkForEvents(ObjectBundle oldGraph, ObjectBundle newGraph) throws SanModelException {
		List<ModelEvent> ret = new ArrayList<ModelEvent>();
		// Four generators, each matching objects across the graphs by the hex of their ref. Events
		// are appended in this order: groups, images, views, mirror groups.
		ret.addAll(new ModelEventUpdateGenerator<PITGroup>(ManagedObjectType.pitgroup, null) {
			@Override
			public String getRefString(PITGroup symOb) {
				return hex(symOb.getPitGroupRef());
			}

			@Override
			public PITGroup[] getArrayOfOb(ObjectBundle graph) {
				return graph.getPitGroup();
			}

			@Override
			public ManagedObject makeManagedObject(PITGroup symOb, ObjectBundle bundle) {
				return makePitGroup(symOb);
			}
		}.generateEvents(oldGraph, newGraph));
		// Images are reported as ManagedObjectType.snapshot. makePit needs the whole graph to
		// resolve an image's group and base volume.
		ret.addAll(new ModelEventUpdateGenerator<PIT>(ManagedObjectType.snapshot, null) {
			@Override
			public String getRefString(PIT symOb) {
				return hex(symOb.getPitRef());
			}

			@Override
			public PIT[] getArrayOfOb(ObjectBundle graph) {
				return graph.getPit();
			}

			@Override
			public ManagedObject makeManagedObject(PIT symOb, ObjectBundle bundle) {
				return makePit(symOb, bundle);
			}
		}.generateEvents(oldGraph, newGraph));
		ret.addAll(new ModelEventUpdateGenerator<PITView>(ManagedObjectType.pitview, null) {
			@Override
			public String getRefString(PITView symOb) {
				return hex(symOb.getViewRef());
			}

			@Override
			public PITView[] getArrayOfOb(ObjectBundle graph) {
				return graph.getPitView();
			}

			@Override
			public ManagedObject makeManagedObject(PITView symOb, ObjectBundle bundle) {
				return makePitView(symOb, bundle);
			}
		}.generateEvents(oldGraph, newGraph));
		ret.addAll(new ModelEventUpdateGenerator<AMG>(ManagedObjectType.asyncmirrorgroup, null) {
			@Override
			public String getRefString(AMG symOb) {
				return hex(symOb.getAmgRef());
			}

			@Override
			public AMG[] getArrayOfOb(ObjectBundle graph) {
				return graph.getAmg();
			}

			@Override
			public ManagedObject makeManagedObject(AMG symOb, ObjectBundle bundle) {
				return makeAmg(symOb);
			}
		}.generateEvents(oldGraph, newGraph));
		return ret;
	}

	// ---- helpers -------------------------------------------------------------------------

	/** Reads the graph again from the array unless the cached one will do. */
	private ObjectBundle graph(boolean cached) throws SanModelException {
		// With cached false, the method blocks until the device reports a fresh graph. Either way
		// it returns the graph the cache holds afterwards.
		if (!cached)
			device.requestAndWaitForUpdate();
		return cache.getObjectBundle();
	}

	private static UnknownSanObjectException notOnArray(String kind, Object ob) {
		return new UnknownSanObjectException(kind + " is not on the array: " + ob);
	}

	/** Fails unless the premium feature is enabled. */
	private void requireFeature(String operation, int featureCode) throws SanModelException {
		// Checks the cached graph, not a fresh read, so a feature enabled since the last refresh
		// is not yet seen.
		if (!SymbolHelperFunctions.isFeatureEnabled(featureCode, cache.getObjectBundle()))
			throw new SanModelException("Premium feature " + featureCode + " needed for " + operation
					+ " is not enabled on the array");
	}

	/**
	 * Fails unless the volume is one of the array's.
	 * 
	 * @return its reference
	 */
	private VolumeRef checkVolume(MappableObject volume) throws SanModelException {
		devmgr.versioned.symbol.Volume[] volumes = cache.getObjectBundle().getVolume();
		if (volumes != null) {
			for (devmgr.versioned.symbol.Volume v : volumes) {
				// The volume's id must be the hex of its ref token. The first match wins, and a
				// graph with no volumes fails like a missing volume.
				if (ByteUtils.getHexString(v.getVolumeRef().getRefToken()).equals(volume.getId()))
					return v.getVolumeRef();
			}
		}
		throw notOnArray("Volume", volume);
	}

	/** Fails unless the pool (if given) is one of the array's. */
	private void checkPool(StoragePool pool) throws SanModelException {
		// A null pool passes; only the pool's existence on the array is checked, none of its
		// properties.
		if (pool == null)
			return;
		VolumeGroup[] groups = cache.getObjectBundle().getVolumeGroup();
		for (int i = 0; groups != null && i < groups.length; i++) {
			if (hex(groups[i].getVolumeGroupRef()).equals(pool.getId()))
				return;
		}
		throw notOnArray("Storage pool", pool);
	}

	private static String hex(AbstractRef ref) {
		return ByteUtils.getHexString(ref.getRefToken());
	}

	private static String name(UserAssignedLabel label) {
		return SymbolHelperFunctions.getName(label);
	}

	private static UserAssignedLabel label(String name) {
		UserAssignedLabel ret = new UserAssignedLabel();
		// UnicodeTranslator converts the name into the label's value form used by the protocol.
		ret.setValue(UnicodeTranslator.getLabel(name));
		return ret;
	}

	/** A command that changes the array. */
	private interface Command {
		ReturnCode send(SYMbolAPIClientV1 client) throws IOException;
	}

	/**
	 * Sends the command, fails when the array refuses it and reads the graph again.
	 * 
	 * @return the graph that shows the change
	 */
	private ObjectBundle change(final Command command) throws SanModelException {
		// FTSymbolCall hands doWork its own client as ftclient, and the command is sent over that
		// client.
		ReturnCode rc = new FTSymbolCall<ReturnCode>(device.client) {
			@Override
			public ReturnCode doWork() throws Exception {
				return command.send(ftclient);
			}
		}.doWriteCall();
		// The graph is read again only after an OK return code. Any other code goes to
		// throwTranslatedException with the symbol return code.
		if (rc.getValue() != ReturnCode.RETCODE_OK)
			SymbolHelperFunctions.throwTranslatedException(new MsgInfo(CodeType.SymbolRetCode, rc.getValue(),
					EnumeratedMsgTag.ApiError));
		// The refresh makes the cache hold the change before callers search it for the new object.
		return graph(false);
	}

	/**
	 * Returns null when the id is absent. existingGroup turns that into an exception, while
	 * makePit, makePitView and baseVolumeOf use the result without a null check.
	 */
	private static PITGroup findGroup(ObjectBundle bundle, String id) {
		PITGroup[] groups = bundle.getPitGroup();
		for (int i = 0; groups != null && i < groups.length; i++) {
			if (hex(groups[i].getPitGroupRef()).equals(id))
				return groups[i];
		}
		return null;
	}

	private static PIT findPit(ObjectBundle bundle, String id) {
		PIT[] pits = bundle.getPit();
		for (int i = 0; pits != null && i < pits.length; i++) {
			if (hex(pits[i].getPitRef()).equals(id))
				return pits[i];
		}
		return null;
	}

	private static PITView findView(ObjectBundle bundle, String id) {
		PITView[] views = bundle.getPitView();
		for (int i = 0; views != null && i < views.length; i++) {
			if (hex(views[i].getViewRef()).equals(id))
				return views[i];
		}
		return null;
	}

	private PITGroup existingGroup(PitGroup pitGroup) throws SanModelException {
		PITGroup ret = findGroup(cache.getObjectBundle(), pitGroup.getId());
		if (ret == null)
			throw notOnArray("Point-in-time group", pitGroup);
		return ret;
	}

	private PITView existingView(PitView pitView) throws SanModelException {
		PITView ret = findView(cache.getObjectBundle(), pitView.getId());
		if (ret == null)
			throw notOnArray("Point-in-time view", pitView);
		return ret;
	}

	/**
	 * The full policy string goes through PitFullPolicy.valueOf; null maps to unknown, and a
	 * string that names no constant throws IllegalArgumentException.
	 */
	private static PitGroup makePitGroup(PITGroup g) {
		PitGroup ret = new PitGroup(hex(g.getPitGroupRef()));
		ret.setName(name(g.getLabel()));
		ret.setBaseVolumeId(hex(g.getBaseVolume()));
		ret.setRepositoryPercent(g.getRepositoryPercent());
		ret.setRollbackCount(g.getRollbackCount());
		ret.setMaxPits(g.getMaxPits());
		ret.setFullPolicy(g.getFullPolicy() == null ? PitFullPolicy.unknown : PitFullPolicy.valueOf(g.getFullPolicy()));
		return ret;
	}

	/**
	 * @return the image with its group's name and base volume; its capacity is the base
	 *         volume's
	 */
	private static Pit makePit(PIT p, ObjectBundle bundle) {
		Pit ret = new Pit();
		ret.setId(hex(p.getPitRef()));
		ret.setGroupId(hex(p.getPitGroupRef()));
		ret.setSeqNumber(p.getSequenceNumber());
		// The array's timestamp is multiplied by 1000; for example, 1700 becomes 1700000.
		ret.setTimeStamp(p.getTimestamp() * 1000);
		ret.setStatus(PitStatus.valueOf(p.getStatus()));
		// The image's group must be in the same bundle, because its label and base volume are read
		// without a null check.
		PITGroup g = findGroup(bundle, ret.getGroupId());
		ret.setGroupName(name(g.getLabel()));
		ret.setBaseVolId(hex(g.getBaseVolume()));
		// The capacity is set from the base volume's entry. If no volume matches, the Pit keeps
		// its default capacity.
		for (devmgr.versioned.symbol.Volume v : bundle.getVolume()) {
			if (hex(v.getVolumeRef()).equals(ret.getBaseVolId()))
				ret.setCapacity(v.getCapacity());
		}
		return ret;
	}

	private static PitView makePitView(PITView v, ObjectBundle bundle) {
		PitView ret = new PitView(hex(v.getViewRef()));
		ret.setName(name(v.getLabel()));
		ret.setPitId(hex(v.getBasePIT()));
		// The view's group comes from its base image, which must be in the bundle.
		ret.setPitGroupId(hex(findPit(bundle, ret.getPitId()).getPitGroupRef()));
		ret.setMode(PitViewMode.valueOf(v.getAccessMode()));
		ret.setAccessType(v.getAccessType());
		return ret;
	}

	/** @return the base volume's id of the group of the image */
	private static String baseVolumeOf(PIT p, ObjectBundle bundle) {
		// Follows image to group to base volume and returns the volume's hex id.
		return hex(findGroup(bundle, hex(p.getPitGroupRef())).getBaseVolume());
	}

	/** @return the other devices among devices that have asynchronous mirroring enabled */
	private List<StorageDevice> mirrorCapable(Collection<StorageDevice> devices) throws SanModelException {
		List<StorageDevice> ret = new ArrayList<StorageDevice>();
		for (StorageDevice d : devices) {
			// This array (compared by id) and offline devices are skipped. A device qualifies only
			// if it has a HardwareManagementService that reports asyncMirror.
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
		// Package-private so that getArvmSecondaryInfo can call it on another array's instance.
		// Every pool gets an entry, even an empty one, in graph order. A minBytes of 0 includes
		// every volume.
		ObjectBundle bundle = cache.getObjectBundle();
		Map<StoragePool, List<Volume>> ret = new LinkedHashMap<StoragePool, List<Volume>>();
		if (bundle.getVolumeGroup() == null)
			return ret;
		for (VolumeGroup vg : bundle.getVolumeGroup()) {
			List<Volume> volumes = new ArrayList<Volume>();
			if (bundle.getVolume() != null) {
				for (devmgr.versioned.symbol.Volume v : bundle.getVolume()) {
					// Volumes are assigned to pools by comparing ref token bytes; the volume's
					// capacity must be at least minBytes.
					if (java.util.Arrays.equals(v.getVolumeGroupRef().getRefToken(), vg.getVolumeGroupRef().getRefToken())
							&& v.getCapacity() >= minBytes)
						volumes.add(new Volume(ByteUtils.getHexString(v.getVolumeRef().getRefToken())));
				}
			}
			// The pool key comes from VolumeService.makeStoragePool; the listed volumes carry only
			// their hex ids.
			ret.put(VolumeService.makeStoragePool(vg, bundle), volumes);
		}
		return ret;
	}

	// ---- point-in-time images ---------------------------------------------------------------

	/**
	 * @param repositoryPool checked to be one of the array's pools when given (the array keeps a
	 *        group's repository itself)
	 */
	@Override
	public String addPitGroup(MappableObject target, String pitGroupName, int repositoryPercent, int pitRollbackCount,
			int pitMaxCount, PitFullPolicy pitFullPolicy, StoragePool repositoryPool) throws SanModelException {
		final PITGroup d = new PITGroup();
		// The volume, the pool and the feature are checked in that order, and any failure is
		// thrown before a command is sent.
		d.setBaseVolume(checkVolume(target));
		checkPool(repositoryPool);
		requireFeature("creating point-in-time group " + pitGroupName, FEATURE_SNAPSHOT);
		d.setLabel(label(pitGroupName));
		d.setRepositoryPercent(repositoryPercent);
		d.setRollbackCount(pitRollbackCount);
		d.setMaxPits(pitMaxCount);
		// A null policy is sent as null, leaving the choice to the array.
		d.setFullPolicy(pitFullPolicy == null ? null : pitFullPolicy.name());
		ObjectBundle g = change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.createPITGroup(d);
			}
		});
		// The new group is found by name in the refreshed graph, and the first group with that
		// name wins; if an older group has the same name, its id is returned.
		for (PITGroup pg : g.getPitGroup()) {
			if (name(pg.getLabel()).equals(pitGroupName))
				return hex(pg.getPitGroupRef());
		}
		// Reached when no group in the refreshed graph carries the name.
		throw notOnArray("Point-in-time group", pitGroupName);
	}

	/**
	 * @return the id of the group's new image (the one with the highest sequence number)
	 */
	@Override
	public String addPit(PitGroup pitGroup) throws SanModelException {
		final AbstractRef ref = existingGroup(pitGroup).getPitGroupRef();
		requireFeature("creating a point-in-time image", FEATURE_SNAPSHOT);
		ObjectBundle g = change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.createPIT(ref);
			}
		});
		// The new image is taken to be the group's image with the highest sequence number after
		// the refresh; for example, images 3, 4 and 5 give 5.
		PIT newest = null;
		for (PIT p : g.getPit()) {
			if (hex(p.getPitGroupRef()).equals(pitGroup.getId())
					&& (newest == null || p.getSequenceNumber() > newest.getSequenceNumber()))
				newest = p;
		}
		if (newest == null)
			throw notOnArray("Point-in-time image of", pitGroup);
		return hex(newest.getPitRef());
	}

	/**
	 * @param pitId sequence number of the image within the group
	 * @param host not used: a view is mapped to hosts like any volume
	 * @param repositoryPool checked to be one of the array's pools when given
	 */
	@Override
	public String addPitView(String pitViewName, int pitViewAccessType, String pitGroupId, PitViewMode pitViewMode,
			int pitId, MappableObject host, StoragePool repositoryPool) throws SanModelException {
		final PITView d = new PITView();
		PIT[] pits = cache.getObjectBundle().getPit();
		// pitId is matched against sequence numbers within the group; if several match, the last
		// one wins.
		for (int i = 0; pits != null && i < pits.length; i++) {
			if (hex(pits[i].getPitGroupRef()).equals(pitGroupId) && pits[i].getSequenceNumber() == pitId)
				d.setBasePIT(pits[i].getPitRef());
		}
		// basePIT stays null when no image matches, and this check turns that into an exception.
		if (d.getBasePIT() == null)
			throw notOnArray("Point-in-time image", pitGroupId + " #" + pitId);
		checkPool(repositoryPool);
		d.setLabel(label(pitViewName));
		// Any mode other than readWrite, including null, is sent as readOnly.
		d.setAccessMode(pitViewMode == PitViewMode.readWrite ? pitViewMode.name() : PitViewMode.readOnly.name());
		d.setAccessType(pitViewAccessType);
		ObjectBundle g = change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.createPITView(d);
			}
		});
		// The new view is found by name, with the same first-match rule as for groups.
		for (PITView v : g.getPitView()) {
			if (name(v.getLabel()).equals(pitViewName))
				return hex(v.getViewRef());
		}
		throw notOnArray("Point-in-time view", pitViewName);
	}

	/**
	 * One delete command serves groups, images and views; what else goes with them is up to the
	 * array.
	 */
	private void delete(final AbstractRef ref) throws SanModelException {
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.deletePITObject(ref);
			}
		});
	}

	/**
	 * Deletes the group with its images and their views.
	 */
	@Override
	public void deletePitGroup(PitGroup pitGroup) throws SanModelException {
		delete(existingGroup(pitGroup).getPitGroupRef());
	}

	/**
	 * Deletes the image with its views.
	 */
	@Override
	public void deletePit(Pit pit) throws SanModelException {
		// Looked up in the current cache, which an earlier deletion in deletePits has already
		// refreshed.
		PIT p = findPit(cache.getObjectBundle(), pit.getId());
		if (p == null)
			throw notOnArray("Point-in-time image", pit);
		delete(p.getPitRef());
	}

	/**
	 * Deletes the images one by one; stops at the first that fails.
	 */
	@Override
	public void deletePits(List<Pit> pits) throws SanModelException {
		// Each deletion sends its own command and waits for a refresh. Deletions made before a
		// failure stay done.
		for (Pit pit : pits)
			deletePit(pit);
	}

	@Override
	public void deletePitView(PitView pitView) throws SanModelException {
		delete(existingView(pitView).getViewRef());
	}

	/**
	 * @param mapped a volume of the array: its images; null: all images
	 */
	@Override
	public List<Pit> getPits(MappableObject mapped, boolean cached) throws SanModelException {
		ObjectBundle bundle = graph(cached);
		// checkVolume throws when mapped is not one of the array's volumes, so an unknown volume
		// never yields an empty list.
		String volumeId = mapped == null ? null : hex(checkVolume(mapped));
		List<Pit> ret = new ArrayList<Pit>();
		for (int i = 0; bundle.getPit() != null && i < bundle.getPit().length; i++) {
			// Each image is matched by walking from its group to the group's base volume.
			if (volumeId == null || baseVolumeOf(bundle.getPit()[i], bundle).equals(volumeId))
				ret.add(makePit(bundle.getPit()[i], bundle));
		}
		return ret;
	}

	/**
	 * @param mapped a volume of the array: the views of its images; null: all views
	 */
	@Override
	public List<PitView> getPitViews(MappableObject mapped, boolean cached) throws SanModelException {
		ObjectBundle bundle = graph(cached);
		String volumeId = mapped == null ? null : hex(checkVolume(mapped));
		List<PitView> ret = new ArrayList<PitView>();
		for (int i = 0; bundle.getPitView() != null && i < bundle.getPitView().length; i++) {
			PITView v = bundle.getPitView()[i];
			// A view is matched through its base image, that image's group and the group's base
			// volume.
			if (volumeId == null || baseVolumeOf(findPit(bundle, hex(v.getBasePIT())), bundle).equals(volumeId))
				ret.add(makePitView(v, bundle));
		}
		return ret;
	}

	/**
	 * @param mapped a volume of the array: its groups; null: all groups
	 */
	@Override
	public List<PitGroup> getPitGroups(MappableObject mapped, boolean cached) throws SanModelException {
		ObjectBundle bundle = graph(cached);
		String volumeId = mapped == null ? null : hex(checkVolume(mapped));
		List<PitGroup> ret = new ArrayList<PitGroup>();
		for (int i = 0; bundle.getPitGroup() != null && i < bundle.getPitGroup().length; i++) {
			if (volumeId == null || hex(bundle.getPitGroup()[i].getBaseVolume()).equals(volumeId))
				ret.add(makePitGroup(bundle.getPitGroup()[i]));
		}
		return ret;
	}

	@Override
	public List<Pit> getPits() throws SanModelException {
		return getPits(null, true);
	}

	@Override
	public List<PitView> getPitViews() throws SanModelException {
		return getPitViews(null, true);
	}

	@Override
	public List<PitGroup> getPitGroups() throws SanModelException {
		return getPitGroups(null, true);
	}

	/**
	 * Sets the group's repository percent, rollback count, most images and full policy; keeps
	 * its name.
	 */
	@Override
	public void changePitGroupParams(PitGroup pitGroup) throws SanModelException {
		// The caller's PitGroup supplies every parameter except the name, which is read from the
		// array.
		setGroup(pitGroup, name(existingGroup(pitGroup).getLabel()));
	}

	/**
	 * Renames the group; its other parameters stay those on the array.
	 */
	@Override
	public void renamePitGroup(PitGroup pitGroup, String newName) throws SanModelException {
		// Every parameter comes from the array through makePitGroup, so only the name changes.
		setGroup(makePitGroup(existingGroup(pitGroup)), newName);
	}

	/**
	 * Builds a complete PITGroup, because the command sets all parameters at once. params must
	 * carry the id of a group on the array.
	 */
	private void setGroup(PitGroup params, String name) throws SanModelException {
		final PITGroup d = new PITGroup();
		d.setPitGroupRef(existingGroup(params).getPitGroupRef());
		d.setLabel(label(name));
		d.setRepositoryPercent(params.getRepositoryPercent());
		d.setRollbackCount(params.getRollbackCount());
		d.setMaxPits(params.getMaxPits());
		d.setFullPolicy(params.getFullPolicy() == null ? null : params.getFullPolicy().name());
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.setPITGroupParams(d);
			}
		});
	}

	/**
	 * Sets the view's mode and access type; keeps its name.
	 */
	@Override
	public void changePitViewParams(PitView pitView) throws SanModelException {
		setView(pitView, name(existingView(pitView).getLabel()));
	}

	/**
	 * Renames the view; its mode and access type stay those on the array.
	 */
	@Override
	public void renamePitView(PitView pitView, String newName) throws SanModelException {
		// The mode and access type come from the cached graph, so only the label changes.
		setView(makePitView(existingView(pitView), cache.getObjectBundle()), newName);
	}

	private void setView(PitView params, String name) throws SanModelException {
		final PITView d = new PITView();
		// The view must exist; the mode rule matches the one in addPitView.
		d.setViewRef(existingView(params).getViewRef());
		d.setLabel(label(name));
		d.setAccessMode(params.getMode() == PitViewMode.readWrite ? params.getMode().name() : PitViewMode.readOnly.name());
		d.setAccessType(params.getAccessType());
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.setPITViewParams(d);
			}
		});
	}

	// ---- asynchronous mirroring --------------------------------------------------------------

	private static AsyncMirrorGroup makeAmg(AMG g) {
		AsyncMirrorGroup ret = new AsyncMirrorGroup();
		ret.setId(hex(g.getAmgRef()));
		// The raw ref token bytes are kept next to the hex id, for callers that need the protocol
		// form.
		ret.setAmgRef(g.getAmgRef().getRefToken());
		ret.setName(name(g.getLabel()));
		ret.setRemoteArrayWwn(ByteUtils.getHexString(g.getRemoteArrayWwn()));
		ret.setRemoteArrayName(g.getRemoteArrayName());
		ret.setFibreConnection("fibre".equalsIgnoreCase(g.getConnectionType()));
		ret.setLocalRole(g.getLocalRole());
		// A local role of 1 gives a remote role of 2, and any other value gives 1.
		ret.setRemoteRole(g.getLocalRole() == 1 ? 2 : 1);
		// Scaled by 1000 in the same way as image timestamps.
		ret.setLastRecoveryPointTime(g.getLastRecoveryPoint() * 1000);
		ret.setSyncIntervalMinutes(g.getSyncIntervalMinutes());
		ret.setRecoveryPointAgeAlertThresholdMinutes(g.getRecoveryPointAlertMinutes());
		ret.setRepositoryUtilizationWarnThreshold(g.getRepositoryWarnPercent());
		ret.setSyncActivity(g.getSyncActivity());
		ret.setGroupState(g.getGroupState());
		return ret;
	}

	private AMG existingAmg(AsyncMirrorGroup group) throws SanModelException {
		AMG[] amgs = cache.getObjectBundle().getAmg();
		for (int i = 0; amgs != null && i < amgs.length; i++) {
			if (hex(amgs[i].getAmgRef()).equals(group.getId()))
				return amgs[i];
		}
		throw notOnArray("Mirror group", group);
	}

	/** @return the members of the group, the complete ones or the incomplete ones */
	private List<AMGMember> members(AsyncMirrorGroup group, boolean complete) throws SanModelException {
		String id = hex(existingAmg(group).getAmgRef());
		List<AMGMember> ret = new ArrayList<AMGMember>();
		AMGMember[] members = cache.getObjectBundle().getAmgMember();
		for (int i = 0; members != null && i < members.length; i++) {
			if (hex(members[i].getAmgRef()).equals(id) && (members[i].getRemoteVolumeId() != null) == complete)
				ret.add(members[i]);
		}
		return ret;
	}

	/**
	 * Searches the members of every group, not one group, and throws when the id is unknown.
	 */
	private AbstractRef memberRef(String memberId) throws SanModelException {
		AMGMember[] members = cache.getObjectBundle().getAmgMember();
		for (int i = 0; members != null && i < members.length; i++) {
			if (hex(members[i].getMemberRef()).equals(memberId))
				return members[i].getMemberRef();
		}
		throw notOnArray("Mirror member", memberId);
	}

	/**
	 * Returns null when no volume has the ref; callers here read from the result directly.
	 */
	private devmgr.versioned.symbol.Volume volume(VolumeRef ref) {
		for (devmgr.versioned.symbol.Volume v : cache.getObjectBundle().getVolume()) {
			if (java.util.Arrays.equals(v.getVolumeRef().getRefToken(), ref.getRefToken()))
				return v;
		}
		return null;
	}

	/**
	 * The action string is passed through as is; this file uses "delete", "reverseRole", "resume",
	 * "suspend" and "synchronize".
	 */
	private void changeAmg(AsyncMirrorGroup group, final String action) throws SanModelException {
		final AbstractRef ref = existingAmg(group).getAmgRef();
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.changeAMG(ref, action);
			}
		});
	}

	/**
	 * One entry per other online array with asynchronous mirroring enabled.
	 */
	@Override
	public List<RemoteArrayData> getAllRemoteArrayData(Collection<StorageDevice> devices) throws SanModelException {
		List<RemoteArrayData> ret = new ArrayList<RemoteArrayData>();
		for (StorageDevice d : mirrorCapable(devices)) {
			RemoteArrayData r = new RemoteArrayData();
			r.setId(d.getId());
			r.setName(d.getName());
			// The service is known to exist, because mirrorCapable already required it.
			r.setWwn(d.getService(HardwareManagementService.class).getWwn());
			ret.add(r);
		}
		return ret;
	}

	/**
	 * One target per other online array with asynchronous mirroring enabled.
	 */
	@Override
	public List<RemoteTarget> getRemoteTargets(Collection<StorageDevice> devices) throws SanModelException {
		List<RemoteTarget> ret = new ArrayList<RemoteTarget>();
		for (RemoteArrayData r : getAllRemoteArrayData(devices)) {
			RemoteTarget t = new RemoteTarget();
			t.setArrayId(r.getId());
			t.setName(r.getName());
			t.setWwn(r.getWwn());
			ret.add(t);
		}
		return ret;
	}

	/**
	 * @return the kinds of the array's host ports (a mirror link runs over one of them)
	 */
	@Override
	public List<String> getArvmPortTypes() throws SanModelException {
		Set<String> types = new LinkedHashSet<String>();
		// The set drops duplicates and keeps the order in which types are first seen.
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

	/**
	 * @param detailed not used: a group is read whole from the object graph
	 */
	@Override
	public List<AsyncMirrorGroup> getAmgsLite(boolean detailed) throws SanModelException {
		List<AsyncMirrorGroup> ret = new ArrayList<AsyncMirrorGroup>();
		// Read from the cached graph without a refresh.
		AMG[] amgs = graph(true).getAmg();
		for (int i = 0; amgs != null && i < amgs.length; i++)
			ret.add(makeAmg(amgs[i]));
		return ret;
	}

	@Override
	public List<AsyncMirrorGroup> getAmgs(Collection<StorageDevice> existingDevices, RemoteArrayData localArray,
			boolean detailed) throws SanModelException {
		return getAmgsLite(detailed);
	}

	/**
	 * @return the group's members that have their remote volume
	 */
	@Override
	public List<AmgMember> getAmgMembersLite(AsyncMirrorGroup group, boolean detailed) throws SanModelException {
		List<AmgMember> ret = new ArrayList<AmgMember>();
		AMG g = existingAmg(group);
		for (AMGMember m : members(group, true)) {
			devmgr.versioned.symbol.Volume v = volume(m.getLocalVolume());
			AmgMember a = new AmgMember();
			a.setId(hex(m.getMemberRef()));
			a.setAmgMemberRef(m.getMemberRef().getRefToken());
			a.setGroupId(group.getId());
			// Every member takes its primary flag, state and recovery point from its group.
			a.setIsPrimary(g.getLocalRole() == 1);
			// The local volume is looked up by ref and must exist in the cached graph.
			a.setLocalVolumeWwn(ByteUtils.getHexString(v.getWorldWideName()));
			a.setLocalVolumeName(name(v.getLabel()));
			a.setLocalCapacity(v.getCapacity());
			a.setRemoteVolumeWwn(m.getRemoteVolumeId());
			a.setRepositoryCapacity(Long.valueOf(m.getRepositoryCapacity()));
			// A sync activity of 3 maps to stopped, and any other value maps to optimal.
			a.setMemberState(g.getSyncActivity() == 3 ? ArvmMemberState.stopped : ArvmMemberState.optimal);
			a.setLastRecoveryPointTime(g.getLastRecoveryPoint() * 1000);
			ret.add(a);
		}
		return ret;
	}

	@Override
	public List<AmgMember> getAmgMembers(Collection<StorageDevice> existingDevices, RemoteArrayData localArray,
			AsyncMirrorGroup group, boolean detailed) throws SanModelException {
		return getAmgMembersLite(group, detailed);
	}

	/**
	 * @return the group's members still without their remote volume
	 */
	@Override
	public List<AmgIncompleteMember> getAmgIncompleteMembersLite(AsyncMirrorGroup group, boolean detailed)
			throws SanModelException {
		List<AmgIncompleteMember> ret = new ArrayList<AmgIncompleteMember>();
		for (AMGMember m : members(group, false)) {
			AmgIncompleteMember a = new AmgIncompleteMember();
			a.setId(hex(m.getMemberRef()));
			a.setGroupId(group.getId());
			a.setLocalVolumeId(hex(m.getLocalVolume()));
			ret.add(a);
		}
		return ret;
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
		// Lists only this array's cached groups; each member lookup checks the group's existence
		// again.
		for (AsyncMirrorGroup g : getAmgsLite(true))
			ret.put(g, getAmgMembersLite(g, true));
		return ret;
	}

	/**
	 * @return whether the premium feature is enabled and mirroring activated
	 */
	@Override
	public boolean isArvmActive() throws SanModelException {
		ObjectBundle bundle = cache.getObjectBundle();
		// Both conditions come from the cached graph.
		return SymbolHelperFunctions.isFeatureEnabled(FEATURE_ASYNC_MIRROR, bundle)
				&& bundle.getSa().getSaData().getAsyncMirroringActive();
	}

	private void setMirroring(final boolean active) throws SanModelException {
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.setAsyncMirroring(active);
			}
		});
	}

	@Override
	public void activateFibreChannelCheckPointBasedAsyncMirroring() throws SanModelException {
		requireFeature("activating asynchronous mirroring", FEATURE_ASYNC_MIRROR);
		setMirroring(true);
	}

	/**
	 * The array refuses while it holds mirror groups.
	 */
	@Override
	public void deactivateFibreChannelCheckPointBasedAsyncMirroring() throws SanModelException {
		// Fails before any command is sent when mirroring is already off by the cached graph.
		if (!isArvmActive())
			throw new SanModelException("Asynchronous mirroring is not active on the array");
		setMirroring(false);
	}

	/**
	 * Creates the group, primary on this array, mirroring to the remote array.
	 * 
	 * @param primaryConnectionId the host port type the mirror runs over (getArvmPortTypes)
	 * @param secondaryConnectionId not used: the remote array's side is not set up from here
	 * @param syncInterval minutes between synchronizations
	 * @param recoveryPointAlertSeconds recovery point age alert threshold in seconds
	 * @param reserveLun repository size in percent of a member volume
	 * @param warnReserveLun repository utilization warning threshold in percent
	 * @param autoUseReserve not used: the array keeps no reserve
	 */
	@Override
	public void createAsyncMirrorGroup(RemoteArrayData remote, String primaryConnectionId, String secondaryConnectionId,
			int syncInterval, int recoveryPointAlertSeconds, int reserveLun, int warnReserveLun, boolean autoUseReserve, String name)
			throws SanModelException {
		requireFeature("creating mirror group " + name, FEATURE_ASYNC_MIRROR);
		final AMG d = new AMG();
		d.setLabel(label(name));
		// The remote WWN hex string is turned back into bytes for the protocol.
		d.setRemoteArrayWwn(ByteUtils.hexStringToByteArray(remote.getWwn()));
		d.setRemoteArrayName(remote.getName());
		d.setConnectionType(primaryConnectionId);
		d.setSyncIntervalMinutes(syncInterval);
		// Integer division: 90 seconds gives 1 minute, and 59 seconds gives 0.
		d.setRecoveryPointAlertMinutes(recoveryPointAlertSeconds / 60);
		d.setRepositoryPercent(reserveLun);
		d.setRepositoryWarnPercent(warnReserveLun);
		// The new group's id is not returned; it shows up in getAmgsLite after the refresh.
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.createAMG(d);
			}
		});
	}

	/**
	 * @param automaticallyRemoveGroupMembers false: the array refuses while the group has
	 *        members
	 */
	@Override
	public void deleteAsyncMirrorGroup(AsyncMirrorGroup group, boolean automaticallyRemoveGroupMembers)
			throws SanModelException {
		if (automaticallyRemoveGroupMembers) {
			// Complete and incomplete members are removed one command at a time, each followed by
			// a refresh, before the group is deleted. members returns a new ArrayList, so addAll
			// is allowed on it.
			List<AMGMember> all = members(group, true);
			all.addAll(members(group, false));
			for (AMGMember m : all)
				removeMember(m.getMemberRef());
		}
		changeAmg(group, "delete");
	}

	private void addMember(AsyncMirrorGroup group, Volume primaryVolume, String remoteVolumeId) throws SanModelException {
		final AMGMember d = new AMGMember();
		d.setAmgRef(existingAmg(group).getAmgRef());
		// The group and the volume are validated before the command is sent.
		d.setLocalVolume(checkVolume(primaryVolume));
		d.setRemoteVolumeId(remoteVolumeId);
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.addAMGMember(d);
			}
		});
	}

	/**
	 * Adds the volume with its mirror volume on the remote array (secondaryVolume).
	 */
	@Override
	public void addAsyncMirrorGroupMember(AsyncMirrorGroup group, StoragePool primaryPool, Volume primaryVolume,
			StoragePool secondaryPool, Volume secondaryVolume, RemoteArrayData remote, long secondarytAllocatedVolumeByteCount,
			boolean createSecondarySoFirstSyncIsFaster) throws SanModelException {
		// Only the secondary volume's id is used, as the member's remote volume id.
		addMember(group, primaryVolume, secondaryVolume.getId());
	}

	/**
	 * Adds the volume as an incomplete member, until addAsyncMirrorGroupSecondaryMember names its
	 * remote volume.
	 */
	@Override
	public void addAsyncMirrorGroupPrimaryMember(AsyncMirrorGroup group, StoragePool primaryPool, Volume primaryVolume,
			RemoteArrayData remote, long syncPriorityMilis, boolean createSecondarySoFirstSyncIsFaster)
			throws SanModelException {
		// A null remote id makes the member incomplete under the rule in members.
		addMember(group, primaryVolume, null);
	}

	@Override
	public void addAsyncMirrorGroupSecondaryMember(AmgIncompleteMember incompleteMember, StoragePool secondaryStoragePool,
			Volume secondaryVolume, boolean checkEachLun, boolean removePrimaryOnSecondaryFail) throws SanModelException {
		final AMGMember d = new AMGMember();
		// memberRef throws when the incomplete member's id is not on the array.
		d.setMemberRef(memberRef(incompleteMember.getId()));
		d.setRemoteVolumeId(secondaryVolume.getId());
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.setAMGMemberRemote(d);
			}
		});
	}

	private void removeMember(final AbstractRef ref) throws SanModelException {
		change(new Command() {
			@Override
			public ReturnCode send(SYMbolAPIClientV1 client) throws IOException {
				return client.removeAMGMember(ref);
			}
		});
	}

	@Override
	public void removeAsyncMirrorGroupIncompleteMember(AmgIncompleteMember incompleteMember) throws SanModelException {
		removeMember(memberRef(incompleteMember.getId()));
	}

	/**
	 * @param automaticallyRemoveVolume not used: the volume stays on the array
	 */
	@Override
	public void removeAsyncMirrorGroupMember(AmgMember member, boolean automaticallyRemoveVolume) throws SanModelException {
		removeMember(memberRef(member.getId()));
	}

	@Override
	public void removeAsyncMirrorGroupMemberForce(AmgMember member, boolean isAutoResume, boolean automaticallyRemoveVolume)
			throws SanModelException {
		removeMember(memberRef(member.getId()));
	}

	/**
	 * Swaps the group's primary and secondary roles.
	 * 
	 * @param isReversed not used: the array needs no remote side to swap its role
	 * @param isAutoResume true: synchronization resumes afterwards
	 */
	@Override
	public void changeAsyncMirrorGroupRole(AsyncMirrorGroup group, boolean isReversed, boolean isAutoResume)
			throws SanModelException {
		// Two separate commands: if resume fails, the role has already been reversed.
		changeAmg(group, "reverseRole");
		if (isAutoResume)
			changeAmg(group, "resume");
	}

	/**
	 * Pools and volumes of at least requestedSizeBytes on the given other arrays that could hold
	 * the secondary side of a mirror.
	 */
	@Override
	public Map<StoragePool, List<Volume>> getArvmSecondaryInfo(Collection<StorageDevice> sidecarAvailableRemotes,
			long requestedSizeBytes, String warnIfNoVolumeOnSideCar, RemoteArrayData local, int progressToSkip)
			throws SanModelException {
		Map<StoragePool, List<Volume>> ret = new LinkedHashMap<StoragePool, List<Volume>>();
		for (StorageDevice d : mirrorCapable(sidecarAvailableRemotes)) {
			CopyServicesService2 remote = d.getService(CopyServicesService2.class);
			// Only remotes served by this class contribute. Pools from different arrays that are
			// equal as keys overwrite each other in putAll.
			if (remote instanceof LegacyCopyServiceService)
				ret.putAll(((LegacyCopyServiceService) remote).poolsWithVolumes(requestedSizeBytes));
		}
		if (ret.isEmpty())
			debugLog.fine(warnIfNoVolumeOnSideCar);
		return ret;
	}

	/**
	 * The array's pools and their volumes that are in no mirror group.
	 */
	@Override
	public Map<StoragePool, List<Volume>> getArvmVolumeCandidates(boolean addVolumeToExistingAmg, int progressToSKip)
			throws SanModelException {
		// Starts from every pool and volume, since minBytes is 0.
		Map<StoragePool, List<Volume>> ret = poolsWithVolumes(0);
		AMGMember[] members = cache.getObjectBundle().getAmgMember();
		for (List<Volume> volumes : ret.values()) {
			for (int i = 0; members != null && i < members.length; i++)
				volumes.remove(new Volume(hex(members[i].getLocalVolume())));
		}
		return ret;
	}

	/**
	 * A synchronization completes at once on the array: every group is at 100 percent.
	 */
	@Override
	public List<JobProgress> getAsyncMirrorSyncProgress(List<AsyncMirrorGroup> amgs) throws SanModelException {
		List<JobProgress> ret = new ArrayList<JobProgress>();
		for (AsyncMirrorGroup g : amgs) {
			JobProgress p = new JobProgress();
			// existingAmg throws for an unknown group, so one bad entry fails the whole call.
			p.setId(hex(existingAmg(g).getAmgRef()));
			p.setPercentComplete(100);
			ret.add(p);
		}
		return ret;
	}

	/**
	 * A synchronization completes at once on the array: every group is at 100 percent, with its
	 * members' capacity synchronized.
	 */
	@Override
	public List<AsyncMirrorGroupSyncProgress> getAsyncMirrorGroupSyncProgress(List<AsyncMirrorGroup> amgs)
			throws SanModelException {
		List<AsyncMirrorGroupSyncProgress> ret = new ArrayList<AsyncMirrorGroupSyncProgress>();
		for (AsyncMirrorGroup g : amgs) {
			AsyncMirrorGroupSyncProgress p = new AsyncMirrorGroupSyncProgress();
			p.setId(existingAmg(g).getAmgRef().getRefToken());
			p.setGroupPercentComplete(100);
			long bytes = 0;
			for (AMGMember m : members(g, true))
				bytes += volume(m.getLocalVolume()).getCapacity();
			p.setSyncBytes(bytes);
			ret.add(p);
		}
		return ret;
	}

	@Override
	public void suspendAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException {
		changeAmg(group, "suspend");
	}

	@Override
	public void resumeAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException {
		changeAmg(group, "resume");
	}

	/**
	 * The array refuses while the group is suspended.
	 */
	@Override
	public void synchronizeAsyncMirrorGroup(AsyncMirrorGroup group) throws SanModelException {
		changeAmg(group, "synchronize");
	}

	/**
	 * One result per attempt: the link counts as working while the remote array answers, i.e.
	 * is managed here and online.
	 */
	@Override
	public List<AsyncCommunicationData> testAsyncMirrorGroupComm(AsyncMirrorGroup group, int numberOfAttempts)
			throws SanModelException {
		AMG g = existingAmg(group);
		String wwn = ByteUtils.getHexString(g.getRemoteArrayWwn());
		boolean reachable = false;
		// reachable becomes true if any online device's WWN equals the group's remote WWN. It is
		// computed once, so every attempt reports the same result, and numberOfAttempts of 0 or
		// less gives an empty list.
		for (StorageDevice d : com.dalritra.devicemgt.StorageDeviceManager.getInstance().listOnlineDevices()) {
			HardwareManagementService hw = d.getService(HardwareManagementService.class);
			reachable |= hw != null && wwn.equals(hw.getWwn());
		}
		List<AsyncCommunicationData> ret = new ArrayList<AsyncCommunicationData>();
		for (int i = 0; i < numberOfAttempts; i++) {
			AsyncCommunicationData c = new AsyncCommunicationData();
			c.setAmgRef(group.getId());
			c.setFailed(!reachable);
			// A reachable remote gives RETCODE_OK; otherwise RETCODE_INVALID_REF.
			c.setStatus(reachable ? ReturnCode.RETCODE_OK : ReturnCode.RETCODE_INVALID_REF);
			ret.add(c);
		}
		return ret;
	}

	/**
	 * @return one connection per host port of the array of the kind the group mirrors over
	 */
	@Override
	public List<ScsiRemoteConnection> getAmgRemoteConnections(AsyncMirrorGroup group) throws SanModelException {
		AMG g = existingAmg(group);
		List<ScsiRemoteConnection> ret = new ArrayList<ScsiRemoteConnection>();
		for (HbaPort port : device.getHardwareService().getStoragePorts()) {
			// The port type string is matched to the group's connection type without regard to
			// case.
			if (!port.getTypeString().equalsIgnoreCase(g.getConnectionType()))
				continue;
			ScsiRemoteConnection c = new ScsiRemoteConnection();
			c.setLocalControllerId(port.getControllerId());
			c.setLocalIntiatorPortId(port.getId());
			c.setLocalPort(port);
			c.setInterfaceType(port.getInterfaceType().ordinal());
			// The slot is copied from the controller whose id matches the port's; if none matches,
			// the connection keeps its default slot.
			for (com.dalritra.devicemgt.model.Controller ctl : device.getHardwareService().getControllers()) {
				if (ctl.getId().equals(port.getControllerId()))
					c.setControllerSlot(ctl.getSlot());
			}
			ret.add(c);
		}
		return ret;
	}
}
