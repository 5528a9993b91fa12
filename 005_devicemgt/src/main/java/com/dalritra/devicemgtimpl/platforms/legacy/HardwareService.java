/*
 * Presents a legacy array's hardware (identity, controllers, trays, drives, host ports, parts,
 * premium features and parameters) by turning entries of the object graph in the shared
 * ObjectBundleCache2 into model objects. Every getter reads whatever graph is cached at call time
 * and sends nothing to the array itself. MEL queries go to a MelEventLogManager built in the
 * constructor, and some of them are filtered or reordered here. checkForEvents receives two
 * successive graphs and returns a status change event plus the per-object events that
 * ModelEventUpdateGenerator builds for controllers, trays and drives. Those generators use the
 * same make* converters as the getters, so an event and a getter name an object by the same hex
 * id.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.BasicDeviceService;
import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.HardwareManagementService;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.StorageSystemStatusChangeEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayCapability;
import com.dalritra.devicemgt.model.ArrayParameters;
import com.dalritra.devicemgt.model.Battery;
import com.dalritra.devicemgt.model.Controller;
import com.dalritra.devicemgt.model.DiskDrive;
import com.dalritra.devicemgt.model.Fan;
import com.dalritra.devicemgt.model.FanStatus;
import com.dalritra.devicemgt.model.FibreHbaPort;
import com.dalritra.devicemgt.model.HbaPort;
import com.dalritra.devicemgt.model.IScsiHbaPort;
import com.dalritra.devicemgt.model.SasHbaPort;
import com.dalritra.devicemgt.model.HostBoard;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgt.model.MelEvent;
import com.dalritra.devicemgt.model.MelEventCount;
import com.dalritra.devicemgt.model.PowerSupply;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.StorageDeviceIdBundle;
import com.dalritra.devicemgt.model.StorageSystemStatus;
import com.dalritra.devicemgt.model.TargetPortal;
import com.dalritra.devicemgt.model.Tray;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolCompare;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.Drive;
import devmgr.versioned.symbol.FeatureState;
import devmgr.versioned.symbol.HardwareComponent;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.SAData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Hardware view of a legacy array. Everything but the MEL is read from the cached object graph;
 * MEL reads go through a MelEventLogManager.
 */
public class HardwareService implements HardwareManagementService, BasicDeviceService {

	/**
	 * Premium feature codes of the array, indexed like PremiumFeatureType's constants up to
	 * unknown: storagePartitioning = 3 (see PremiumFeatureService), snapshot = 1, volumeCopy = 2,
	 * remoteMirror = 4, asyncMirror = 5, thinProvisioning = 6, dataAssurance = 7,
	 * driveSecurity = 8, ssdCache = 9.
	 */
	private static final int[] FEATURE_CODES = { 3, 1, 2, 4, 5, 6, 7, 8, 9 };

	private final LegacyStorageDevice device;
	/**
	 * Every read goes through getObjectBundle at call time, so each result reflects the graph
	 * cached at that moment rather than one held by this object.
	 */
	private final ObjectBundleCache2 cache;
	private final Logger debugLog;
	private final MelEventLogManager melManager;

	public HardwareService(LegacyStorageDevice device, ObjectBundleCache2 cache, Logger debugLog, boolean cacheMelEvents) {
		this.device = device;
		this.cache = cache;
		this.debugLog = debugLog;
		// The MEL manager gets the device, its client and this same cache, so MEL reads and
		// hardware reads share one graph source; cacheMelEvents is passed through unchanged.
		this.melManager = new MelEventLogManager(device, device.client, cache, debugLog, cacheMelEvents);
	}

	/**
	 * Events for changes of the array's status and of its controllers, trays and drives.
	 */
	List<ModelEvent> checkForEvents(ObjectBundle oldGraph, ObjectBundle newGraph) throws SanModelException {
		// Events are appended in a fixed order: the array status change first, then controllers,
		// trays and drives.
		List<ModelEvent> ret = new ArrayList<ModelEvent>();
		StorageSystemStatus oldStatus = graphStatus(oldGraph);
		StorageSystemStatus newStatus = graphStatus(newGraph);
		// The status has only two values, so an event is added only when the needs-attention flag
		// flips between the two graphs.
		if (oldStatus != newStatus) {
			debugLog.fine("Array status " + oldStatus + " -> " + newStatus);
			ret.add(new StorageSystemStatusChangeEvent(oldStatus, newStatus));
		}
		ret.addAll(controllerEvents().generateEvents(oldGraph, newGraph));
		ret.addAll(trayEvents().generateEvents(oldGraph, newGraph));
		ret.addAll(driveEvents().generateEvents(oldGraph, newGraph));
		return ret;
	}

	/**
	 * A new generator is built on each call. Objects are matched across the graphs by
	 * getRefString, and compare lists the names of the properties that differ ("status", "ip").
	 */
	private ModelEventUpdateGenerator<devmgr.versioned.symbol.Controller> controllerEvents() {
		return new ModelEventUpdateGenerator<devmgr.versioned.symbol.Controller>(ManagedObjectType.controller,
				new SymbolCompare<devmgr.versioned.symbol.Controller>() {
					@Override
					public List<String> compare(devmgr.versioned.symbol.Controller oldOb, devmgr.versioned.symbol.Controller newOb) {
						List<String> ret = new ArrayList<String>();
						// same is used so that a null status or IP on either side is compared
						// without a NullPointerException.
						if (!same(oldOb.getStatus(), newOb.getStatus()))
							ret.add("status");
						if (!same(oldOb.getIpAddress(), newOb.getIpAddress()))
							ret.add("ip");
						return ret;
					}
				}) {
			@Override
			public String getRefString(devmgr.versioned.symbol.Controller symOb) {
				// The matching key must equal the id makeController assigns, so that the ids in
				// events and in getControllers agree.
				return ByteUtils.getHexString(symOb.getControllerRef().getRefToken());
			}

			@Override
			public devmgr.versioned.symbol.Controller[] getArrayOfOb(ObjectBundle graph) {
				return graph.getController();
			}

			@Override
			public ManagedObject makeManagedObject(devmgr.versioned.symbol.Controller symOb, ObjectBundle bundle) {
				return makeController(symOb);
			}
		};
	}

	private ModelEventUpdateGenerator<devmgr.versioned.symbol.Tray> trayEvents() {
		return new ModelEventUpdateGenerator<devmgr.versioned.symbol.Tray>(ManagedObjectType.tray,
				new SymbolCompare<devmgr.versioned.symbol.Tray>() {
					@Override
					public List<String> compare(devmgr.versioned.symbol.Tray oldOb, devmgr.versioned.symbol.Tray newOb) {
						List<String> ret = new ArrayList<String>();
						if (!same(oldOb.getStatus(), newOb.getStatus()))
							ret.add("status");
						return ret;
					}
				}) {
			@Override
			public String getRefString(devmgr.versioned.symbol.Tray symOb) {
				// The key is the same hex ref that makeTray uses as the tray's id.
				return ByteUtils.getHexString(symOb.getTrayRef().getRefToken());
			}

			@Override
			public devmgr.versioned.symbol.Tray[] getArrayOfOb(ObjectBundle graph) {
				return graph.getTray();
			}

			@Override
			public ManagedObject makeManagedObject(devmgr.versioned.symbol.Tray symOb, ObjectBundle bundle) {
				return makeTray(symOb);
			}
		};
	}

	private ModelEventUpdateGenerator<Drive> driveEvents() {
		return new ModelEventUpdateGenerator<Drive>(ManagedObjectType.drive, new SymbolCompare<Drive>() {
			@Override
			public List<String> compare(Drive oldOb, Drive newOb) {
				List<String> ret = new ArrayList<String>();
				// A change of the offline flag is reported under "status" as well, so one event
				// property covers both fields.
				if (!same(oldOb.getStatus(), newOb.getStatus()) || oldOb.getOffline() != newOb.getOffline())
					ret.add("status");
				// A hot spare flag change gets its own property name.
				if (oldOb.getHotSpare() != newOb.getHotSpare())
					ret.add("hotSpare");
				return ret;
			}
		}) {
			@Override
			public String getRefString(Drive symOb) {
				return ByteUtils.getHexString(symOb.getDriveRef().getRefToken());
			}

			@Override
			public Drive[] getArrayOfOb(ObjectBundle graph) {
				return graph.getDrive();
			}

			@Override
			public ManagedObject makeManagedObject(Drive symOb, ObjectBundle bundle) {
				return makeDrive(symOb);
			}
		};
	}

	/**
	 * Null-safe equality: two nulls count as the same, while null against a value counts as
	 * different.
	 */
	private static boolean same(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	private static StorageSystemStatus graphStatus(ObjectBundle graph) {
		// Only the needs-attention flag is read, so the result is always needsAttn or optimal. The
		// sa and saData entries must be present in the graph.
		return graph.getSa().getSaData().getNeedsAttention() ? StorageSystemStatus.needsAttn : StorageSystemStatus.optimal;
	}

	private SAData saData() {
		// Each call reads the graph cached at that moment; it keeps no copy.
		return cache.getObjectBundle().getSa().getSaData();
	}

	private static Controller makeController(devmgr.versioned.symbol.Controller c) {
		Controller ret = new Controller(ByteUtils.getHexString(c.getControllerRef().getRefToken()));
		ret.setSlot(c.getPhysicalLocation().getSlot());
		ret.setTrayId(ByteUtils.getHexString(c.getPhysicalLocation().getTrayRef().getRefToken()));
		// A null IP gives an empty array rather than an array holding null.
		ret.setIp(c.getIpAddress() == null ? new String[0] : new String[] { c.getIpAddress() });
		return ret;
	}

	private static Tray makeTray(devmgr.versioned.symbol.Tray t) {
		String id = ByteUtils.getHexString(t.getTrayRef().getRefToken());
		Tray ret = new Tray(id);
		// The tray's id and its trayId are both the hex ref. The slot holds the tray number the
		// array reports (getTrayId).
		ret.setTrayId(id);
		ret.setSlot(t.getTrayId());
		return ret;
	}

	private static DiskDrive makeDrive(Drive d) {
		DiskDrive ret = new DiskDrive(ByteUtils.getHexString(d.getDriveRef().getRefToken()));
		ret.setSlot(d.getPhysicalLocation().getSlot());
		ret.setTrayId(ByteUtils.getHexString(d.getPhysicalLocation().getTrayRef().getRefToken()));
		return ret;
	}

	@Override
	public String getWwn() throws SanModelException {
		return ByteUtils.getHexString(saData().getSaId().getWorldWideName());
	}

	@Override
	public String getName() throws SanModelException {
		return SymbolHelperFunctions.getName(saData().getStorageArrayLabel());
	}

	@Override
	public List<DiskDrive> getDrives() throws SanModelException {
		List<DiskDrive> ret = new ArrayList<DiskDrive>();
		// A graph without drives gives an empty list rather than null; getTrays and getControllers
		// follow the same rule.
		Drive[] drives = cache.getObjectBundle().getDrive();
		if (drives != null) {
			for (Drive d : drives)
				ret.add(makeDrive(d));
		}
		return ret;
	}

	@Override
	public List<Tray> getTrays() throws SanModelException {
		List<Tray> ret = new ArrayList<Tray>();
		devmgr.versioned.symbol.Tray[] trays = cache.getObjectBundle().getTray();
		if (trays != null) {
			for (devmgr.versioned.symbol.Tray t : trays)
				ret.add(makeTray(t));
		}
		return ret;
	}

	@Override
	public Tray getTrayById(String trayId) throws SanModelException {
		// Builds the full tray list on each call and scans it. trayId must be the hex ref id, not
		// the tray number. Returns null when nothing matches.
		for (Tray t : getTrays()) {
			if (t.getId().equals(trayId))
				return t;
		}
		return null;
	}

	/**
	 * Needs attention or optimal, as the array last reported it (reachability is the
	 * StorageDevice's online flag).
	 */
	@Override
	public StorageSystemStatus getStatus() throws SanModelException {
		return graphStatus(cache.getObjectBundle());
	}

	/**
	 * @return the controllers, ordered by slot (A first)
	 */
	@Override
	public List<Controller> getControllers() throws SanModelException {
		List<Controller> ret = new ArrayList<Controller>();
		devmgr.versioned.symbol.Controller[] controllers = cache.getObjectBundle().getController();
		if (controllers != null) {
			for (devmgr.versioned.symbol.Controller c : controllers)
				ret.add(makeController(c));
		}
		Collections.sort(ret, new java.util.Comparator<Controller>() {
			@Override
			public int compare(Controller a, Controller b) {
				// Ascending by slot. For example, slots 1 and 0 give 1 - 0 = 1, so the slot 0
				// controller comes first.
				return a.getSlot() - b.getSlot();
			}
		});
		return ret;
	}

	/**
	 * @return the host-side ports of the controllers
	 */
	@Override
	public List<HbaPort> getStoragePorts() throws SanModelException {
		List<HbaPort> ret = new ArrayList<HbaPort>();
		devmgr.versioned.symbol.Controller[] controllers = cache.getObjectBundle().getController();
		// A null controller array or a null port array is skipped, so ports are listed only where
		// both are present.
		for (int i = 0; controllers != null && i < controllers.length; i++) {
			String controllerId = ByteUtils.getHexString(controllers[i].getControllerRef().getRefToken());
			devmgr.versioned.symbol.HostPort[] ports = controllers[i].getHostPorts();
			for (int j = 0; ports != null && j < ports.length; j++) {
				String address = ports[j].getAddress();
				HbaPort port;
				// The type is matched without regard to case. iSCSI ports get the id
				// "controllerId:address"; SAS ports take the controller id and the address as
				// their two arguments. Any other type, including a null one, becomes a Fibre port
				// with an empty second argument.
				if ("iscsi".equalsIgnoreCase(ports[j].getType()))
					port = new IScsiHbaPort(controllerId + ":" + address, address);
				else if ("sas".equalsIgnoreCase(ports[j].getType()))
					port = new SasHbaPort(controllerId, address);
				else
					port = new FibreHbaPort(controllerId + ":" + address, "", address);
				// Every port is tagged with its controller and marked as a storage-side port,
				// whatever its type.
				port.setControllerId(controllerId);
				port.setStorageSystemPort(true);
				ret.add(port);
			}
		}
		return ret;
	}

	/** TCP port of an iSCSI target portal. */
	private static final int ISCSI_PORT = 3260;

	/**
	 * @return the target portals of the controller's iSCSI host ports that have an IP address
	 */
	@Override
	public List<TargetPortal> getTargetPortals(String controllerId) throws SanModelException {
		List<TargetPortal> ret = new ArrayList<TargetPortal>();
		devmgr.versioned.symbol.Controller[] controllers = cache.getObjectBundle().getController();
		for (int i = 0; controllers != null && i < controllers.length; i++) {
			// Only the controller whose hex ref equals controllerId is used, so an unknown id
			// gives an empty list.
			if (!ByteUtils.getHexString(controllers[i].getControllerRef().getRefToken()).equals(controllerId))
				continue;
			devmgr.versioned.symbol.HostPort[] ports = controllers[i].getHostPorts();
			for (int j = 0; ports != null && j < ports.length; j++) {
				// Only iSCSI ports are considered, and those without an IP address are skipped;
				// every portal gets the fixed iSCSI port.
				if ("iscsi".equalsIgnoreCase(ports[j].getType()) && ports[j].getIpAddress() != null) {
					TargetPortal portal = new TargetPortal();
					portal.setControllerId(controllerId);
					portal.setIpAddress(ports[j].getIpAddress());
					portal.setPort(ISCSI_PORT);
					ret.add(portal);
				}
			}
		}
		return ret;
	}

	/**
	 * @return the premium features enabled on the array
	 */
	@Override
	public List<PremiumFeatureType> getSupportedFeatures() throws SanModelException {
		List<PremiumFeatureType> ret = new ArrayList<PremiumFeatureType>();
		ObjectBundle bundle = cache.getObjectBundle();
		// Position i in FEATURE_CODES selects PremiumFeatureType.values()[i], so the table must
		// follow the enum's declaration order. For example, i = 0 checks code 3 and, when that
		// feature is enabled, adds values()[0].
		for (int i = 0; i < FEATURE_CODES.length; i++) {
			if (SymbolHelperFunctions.isFeatureEnabled(FEATURE_CODES[i], bundle))
				ret.add(PremiumFeatureType.values()[i]);
		}
		return ret;
	}

	/**
	 * @return the capabilities the array reports (e.g. its host interface types)
	 */
	@Override
	public List<ArrayCapability> getSupportedCapabilities() throws SanModelException {
		List<ArrayCapability> ret = new ArrayList<ArrayCapability>();
		String[] names = saData().getCapabilities();
		// A null capability array gives an empty list.
		for (int i = 0; names != null && i < names.length; i++) {
			ArrayCapability c = new ArrayCapability();
			c.setName(names[i]);
			ret.add(c);
		}
		return ret;
	}

	@Override
	public String getModel() throws SanModelException {
		return saData().getModelName();
	}

	@Override
	public String getNvsramVersion() throws SanModelException {
		return saData().getNvsramVersion();
	}

	@Override
	public List<MelEvent> getMelEvents(long sequenceNumber, int eventCount) throws SanModelException {
		return melManager.getMelEvents(sequenceNumber, eventCount, Locale.getDefault());
	}

	@Override
	public List<MelEvent> getMelEvents(long sequenceNumber, int eventCount, Locale locale) throws SanModelException {
		return melManager.getMelEvents(sequenceNumber, eventCount, locale);
	}

	/**
	 * @param types event type codes wanted
	 */
	@Override
	public List<MelEvent> getMelEvents(long sequenceNumber, int eventCount, Set<Integer> types) throws SanModelException {
		List<MelEvent> ret = new ArrayList<MelEvent>();
		// eventCount limits the events fetched before filtering, so fewer than eventCount may come
		// back.
		for (MelEvent e : melManager.getMelEvents(sequenceNumber, eventCount, Locale.getDefault())) {
			// The event type string is parsed as hexadecimal, so types must hold the numeric
			// value; for example, "1001" matches 4097. A type string that is not hex throws
			// NumberFormatException.
			if (types.contains(Integer.valueOf(e.getEventType(), 16)))
				ret.add(e);
		}
		return ret;
	}

	@Override
	public List<MelEvent> getCriticalMelEvents(long sequenceNumber, int eventCount, boolean backward) throws SanModelException {
		return getCriticalMelEvents(sequenceNumber, eventCount, backward, Locale.getDefault());
	}

	/**
	 * @param backward true: the critical events from sequenceNumber back to older ones (newest
	 *        first); false: those from sequenceNumber on to newer ones (oldest first)
	 */
	@Override
	public List<MelEvent> getCriticalMelEvents(long sequenceNumber, int eventCount, boolean backward, Locale locale)
			throws SanModelException {
		// Backward reads are handed to the manager directly with the caller's start and count.
		if (backward)
			return melManager.getCriticalMelEvents(sequenceNumber, eventCount, false, locale);
		// Forward reads fetch every critical event (-1, -1) and walk the list from its end toward
		// its start. They keep events whose sequence number is at least sequenceNumber, until
		// eventCount are kept; -1 means no limit. For example, the list [9, 7, 5, 3] with start 5
		// and count 1 skips 3 and keeps [5].
		List<MelEvent> all = melManager.getCriticalMelEvents(-1, -1, false, locale);
		List<MelEvent> ret = new ArrayList<MelEvent>();
		for (int i = all.size() - 1; i >= 0 && (eventCount == -1 || ret.size() < eventCount); i--) {
			if (all.get(i).getSequenceNumber() >= sequenceNumber)
				ret.add(all.get(i));
		}
		return ret;
	}

	@Override
	public List<MelEvent> getUniqueMelEvents(long sequenceNumber, int eventCount) throws SanModelException {
		return melManager.getUniqueMelEvents(sequenceNumber, eventCount, Locale.getDefault());
	}

	@Override
	public List<MelEvent> getUniqueMelEvents(long sequenceNumber, int eventCount, Locale locale) throws SanModelException {
		return melManager.getUniqueMelEvents(sequenceNumber, eventCount, locale);
	}

	@Override
	public int getAvailableEventCount() throws SanModelException {
		return melManager.getAvailableEventCount();
	}

	/**
	 * @return the number of MEL entries and of critical ones among them
	 */
	@Override
	public MelEventCount getAllEventCounts() throws SanModelException {
		MelEventCount ret = new MelEventCount();
		ret.setTotal(melManager.getAvailableEventCount());
		// Counting the critical events fetches the whole critical list on every call.
		ret.setCritical(melManager.getCriticalMelEvents(-1, -1, false, Locale.getDefault()).size());
		return ret;
	}

	/**
	 * Firmware as "major.minor" (two digits each) of the array's firmware version.
	 */
	@Override
	public StorageDeviceIdBundle getIdBundle() {
		byte[] fw = saData().getFwVersion();
		StorageDeviceIdBundle ret = new StorageDeviceIdBundle();
		// Only the first two bytes are used; an array shorter than two bytes throws
		// ArrayIndexOutOfBoundsException. For example, {8, 20} gives "08.20".
		ret.setFirmware(twoDigits(fw[0]) + "." + twoDigits(fw[1]));
		return ret;
	}

	private static String twoDigits(byte b) {
		// The mask reads the byte as unsigned, so -56 becomes 200 rather than a negative number.
		int v = b & 0xFF;
		return v < 10 ? "0" + v : String.valueOf(v);
	}

	/**
	 * @return the array's limit of the feature; 0 for a feature that is not enabled
	 */
	@Override
	public int getPremiumFeatureMax(PremiumFeatureType featureType) throws SanModelException {
		// Enum constants beyond the table, such as unknown, return 0 without a lookup, because the
		// ordinal also indexes FEATURE_CODES.
		if (featureType.ordinal() >= FEATURE_CODES.length)
			return 0;
		FeatureState[] features = cache.getObjectBundle().getFeatureState();
		for (int i = 0; features != null && i < features.length; i++) {
			// The first enabled state with the matching code wins; disabled states with that code
			// are skipped.
			if (features[i].getFeatureCode() == FEATURE_CODES[featureType.ordinal()] && features[i].getEnabled())
				return features[i].getLimit();
		}
		return 0;
	}

	@Override
	public ArrayParameters getArrayParameters() {
		ArrayParameters ret = new ArrayParameters();
		// saData is read once for each field, from whatever graph is cached at that moment.
		ret.setCacheBlockSize(saData().getCacheBlockSize());
		ret.setMediaScanPeriod(saData().getMediaScanPeriod());
		return ret;
	}

	/**
	 * @return the batteries of the controllers
	 */
	@Override
	public List<Battery> getBatteries() throws SanModelException {
		List<Battery> ret = new ArrayList<Battery>();
		// parts turns a null array into an empty list, so a graph without batteries gives an empty
		// result; the same holds for fans, host boards and power supplies.
		for (HardwareComponent c : parts(cache.getObjectBundle().getBattery())) {
			Battery b = new Battery();
			locate(b, c);
			b.setStatus(c.getStatus());
			ret.add(b);
		}
		return ret;
	}

	/**
	 * @return the fans of the trays
	 */
	@Override
	public List<Fan> getFans() {
		List<Fan> ret = new ArrayList<Fan>();
		for (HardwareComponent c : parts(cache.getObjectBundle().getFan())) {
			Fan f = new Fan();
			locate(f, c);
			// The array's status string is matched to a FanStatus name without regard to case.
			f.setStatus(fanStatus(c.getStatus()));
			ret.add(f);
		}
		return ret;
	}

	/**
	 * Returns unknown when no name matches, including when status is null.
	 */
	private static FanStatus fanStatus(String status) {
		for (FanStatus s : FanStatus.values()) {
			if (s.name().equalsIgnoreCase(status))
				return s;
		}
		return FanStatus.unknown;
	}

	/**
	 * @return the host boards of the controllers
	 */
	@Override
	public List<HostBoard> getHostBoards() {
		List<HostBoard> ret = new ArrayList<HostBoard>();
		for (HardwareComponent c : parts(cache.getObjectBundle().getHostBoard())) {
			HostBoard b = new HostBoard();
			// Host boards are placed by their parent controller rather than by tray and slot, so
			// locate is not used here.
			b.setId(ByteUtils.getHexString(c.getComponentRef().getRefToken()));
			b.setControllerId(ByteUtils.getHexString(c.getParentController().getRefToken()));
			b.setStatus(c.getStatus());
			ret.add(b);
		}
		return ret;
	}

	/**
	 * @return the power supplies of the trays
	 */
	@Override
	public List<PowerSupply> getPowerSupplies() {
		List<PowerSupply> ret = new ArrayList<PowerSupply>();
		for (HardwareComponent c : parts(cache.getObjectBundle().getPowerSupply())) {
			PowerSupply p = new PowerSupply();
			locate(p, c);
			p.setStatus(c.getStatus());
			ret.add(p);
		}
		return ret;
	}

	private static List<HardwareComponent> parts(HardwareComponent[] parts) {
		// Arrays.asList gives a fixed-size view over the graph's own array; callers here only
		// iterate over it.
		return parts == null ? new ArrayList<HardwareComponent>() : java.util.Arrays.asList(parts);
	}

	/** Sets id, tray and slot of a part. */
	private static void locate(com.dalritra.devicemgt.model.LocatableObject ob, HardwareComponent c) {
		ob.setId(ByteUtils.getHexString(c.getComponentRef().getRefToken()));
		ob.setTrayId(ByteUtils.getHexString(c.getPhysicalLocation().getTrayRef().getRefToken()));
		ob.setSlot(c.getPhysicalLocation().getSlot());
	}

	/**
	 * The time of the newest MEL entry, in milliseconds: the latest controller time the protocol
	 * reports; null when the log is empty.
	 */
	@Override
	public Long getAnyControllerTime() throws SanModelException {
		// Asks for one event with start -1 and uses the first result's Date, converted to
		// milliseconds by getTime.
		List<MelEvent> newest = melManager.getMelEvents(-1, 1, Locale.getDefault());
		return newest.isEmpty() ? null : Long.valueOf(newest.get(0).getTimeStamp().getTime());
	}

	/**
	 * @param messagePriority MEL priority wanted (0 = critical)
	 */
	@Override
	public List<MelEvent> getMelEventsWithPriority(long sequenceNumber, int countRequested, Locale locale, int messagePriority)
			throws SanModelException {
		// Any priority other than critical selects all non-critical events; there is no finer
		// match by priority value.
		boolean critical = messagePriority == SymbolHelperFunctions.MEL_PRIORITY_CRITICAL;
		List<MelEvent> ret = new ArrayList<MelEvent>();
		// All events from sequenceNumber on are fetched (-1) and then filtered. Once
		// countRequested is reached the loop keeps running but adds nothing; -1 means no limit.
		for (MelEvent e : melManager.getMelEvents(sequenceNumber, -1, locale)) {
			if (e.isCritical() == critical && (countRequested == -1 || ret.size() < countRequested))
				ret.add(e);
		}
		return ret;
	}

	/**
	 * @return the id of the tray holding controller A (the chassis of the array)
	 */
	@Override
	public String getChassisId() {
		devmgr.versioned.symbol.Controller[] controllers = cache.getObjectBundle().getController();
		devmgr.versioned.symbol.Tray[] trays = cache.getObjectBundle().getTray();
		// Returns null when the graph lacks either controllers or trays.
		if (controllers == null || trays == null)
			return null;
		for (devmgr.versioned.symbol.Controller c : controllers) {
			// Only the slot 0 controller counts (controller A, as the javadoc says).
			if (c.getPhysicalLocation().getSlot() != 0)
				continue;
			byte[] ref = c.getPhysicalLocation().getTrayRef().getRefToken();
			for (devmgr.versioned.symbol.Tray t : trays) {
				if (java.util.Arrays.equals(ref, t.getTrayRef().getRefToken()))
					return String.valueOf(t.getTrayId());
			}
		}
		return null;
	}
}
