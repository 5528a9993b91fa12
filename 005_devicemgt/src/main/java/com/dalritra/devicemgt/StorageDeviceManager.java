/*
 * Keeps one process-wide registry of storage arrays, folders, perspective rules and the tag
 * registry, and keeps three copies of that state in step: the in-memory maps, the rows of the
 * perspective database and the array data file. Almost every public method holds the instance
 * monitor, changes the maps, rewrites the affected database rows and then saves the whole file.
 * Contacting an array can be slow, so it happens outside the monitor, through the first loaded
 * platform that accepts the array. A shared pool of daemon threads connects the arrays after init
 * and retries the ones without a worker every WORKER_RETRY_SECONDS until deinit shuts the pool
 * down.
 */
package com.dalritra.devicemgt;

import com.dalritra.devicemgt.db.SimpleConnectionFactory;
import com.dalritra.devicemgt.exceptions.DuplicateArrayException;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.UnableToConnectException;
import com.dalritra.devicemgt.metadata.TagManager;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Folder;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.discovery.DiscoveryPortScanner;
import com.dalritra.discovery.InetV4AddrRangeIterator;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The process-wide core of the device library: the managed arrays, folders and perspectives with
 * their rules, tags, the loaded platforms and the persistence of all of it.
 * <p>
 * {@link #init(Properties, Logger)} starts it (later calls are ignored), {@link #getInstance()}
 * answers it (and throws before init), {@link #deinit()} stops it.
 * <p>
 * The folder "__root__" is the invisible root; its children are perspectives. The perspective with
 * the id {@link #ALL_ARRAYS_FOLDER_ID} holds the arrays and user folders; every other perspective is
 * dynamic: its arrays are found by its rules in the database tables storage_arrays and
 * storage_arrays_metadata, which this class keeps in step with the arrays and their tags.
 * <p>
 * Everything is saved to the array data file (see {@link XmlDataHandler}) after each change and
 * read back by init. Arrays that cannot be reached stay listed, offline, and are connected again in
 * the background.
 */
public class StorageDeviceManager {

	/** The invisible root folder; its children are the perspectives. */
	public static final String ROOT_FOLDER_ID = "__root__";

	/** The built-in All arrays perspective, a normal folder for arrays and user folders. */
	public static final String ALL_ARRAYS_FOLDER_ID = "aaaaaaaa-bbbb-cccc-dddd-eeeeeeeebbfd";

	/**
	 * Name given to the All arrays folder when start has to create it because the data file has
	 * none.
	 */
	static final String ALL_ARRAYS_FOLDER_NAME = "All Arrays";

	/** Seconds between attempts to connect the arrays that have no worker. */
	static final long WORKER_RETRY_SECONDS = 30;

	/**
	 * The single instance, read and written only inside the synchronized static methods, so it is
	 * guarded by the class monitor.
	 */
	private static StorageDeviceManager instance;

	/** the init properties (SaveConfigUtils reads devicemgt.arraydata.dir) */
	final Properties props;
	/**
	 * Receives every log message and is also handed to the platforms and the connection factory.
	 */
	private final Logger debugLog;
	/**
	 * Eight daemon threads, shared with every platform through init; they run the first worker
	 * loads and the periodic retry, and stop lets shutdownNow end them.
	 */
	private final ScheduledExecutorService executor;
	/**
	 * Kept in platform.list order; connectWorker uses the first platform that accepts an array,
	 * and discovery always uses the first one.
	 */
	private final List<StoragePlatform> platforms = new ArrayList<StoragePlatform>();
	/**
	 * Data file read by start and rewritten by saveArrayData; its location is fixed in the
	 * constructor.
	 */
	private final File arrayDataFile;
	/**
	 * Filled once in start and never changed afterwards; getSuppressedFeatures hands out copies.
	 */
	private final Set<PremiumFeatureType> suppressedFeatures = new HashSet<PremiumFeatureType>();
	/**
	 * Stays null when the factory fails; every row method then returns at once, so the rest of the
	 * library works without the database rows.
	 */
	private SimpleConnectionFactory db;

	/**
	 * Insertion-ordered, so listings and the saved file keep a stable order; keyed by array id.
	 */
	private final Map<String, StorageDevice> devices = new LinkedHashMap<String, StorageDevice>();
	/**
	 * Keyed by folder id; holds the perspectives and the user folders, never the root itself.
	 */
	private final Map<String, Folder> folders = new LinkedHashMap<String, Folder>();
	/**
	 * Keyed by perspective id; putRules stores only non-empty lists, so a missing entry means the
	 * perspective shows every array.
	 */
	private final Map<String, List<Rule>> rules = new LinkedHashMap<String, List<Rule>>();

	/** Ids of the devices whose worker is being made right now. */
	private final Set<String> loading = new HashSet<String>();
	/**
	 * Set under the monitor by stop; loadWorker checks it before and after connecting, so no new
	 * worker is kept once stopping has begun.
	 */
	private boolean stopped = false;

	/**
	 * Starts the library once; later calls do nothing.
	 *
	 * @param props "platform.list" (comma separated platform names), "&lt;name&gt;.platformclass",
	 *          "devicemgt.arraydata.dir" (else "vcenter.arraydata.dir", else user.home),
	 *          "devicemgt.arraydata.file" (default arraydata.xml), "devicemgt.suppressedFeatures"
	 *          (comma separated PremiumFeatureType names), and whatever the platforms read
	 * @throws IllegalStateException when the array data file exists but cannot be read
	 */
	public static synchronized void init(Properties props, Logger debugLog) {
		// A later call is ignored even when it passes other properties.
		if (instance != null) {
			return;
		}
		// On failure, stop runs without saving so the half-loaded state cannot overwrite the data
		// file; it also shuts the pool and the platforms already loaded, and the exception goes on
		// to the caller.
		StorageDeviceManager mgr = new StorageDeviceManager(props, debugLog);
		try {
			mgr.start();
		} catch (RuntimeException ex) {
			mgr.stop(false);
			throw ex;
		}
		// Set only after start succeeded, so getInstance never returns a half-started manager and
		// a failed init can be retried.
		instance = mgr;
	}

	/**
	 * @throws IllegalStateException before init
	 */
	public static synchronized StorageDeviceManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException("StorageDeviceManager is not initialized");
		}
		return instance;
	}

	/**
	 * Stops the platforms and the background work; init may be called again afterwards.
	 */
	public static synchronized void deinit() {
		if (instance != null) {
			// stop(true) saves the data file before the pool and the platforms go down.
			instance.stop(true);
			instance = null;
		}
	}

	private StorageDeviceManager(Properties props, Logger debugLog) {
		// The entries are copied into a private Properties, so later changes the caller makes have
		// no effect on the manager or its platforms.
		this.props = new Properties();
		this.props.putAll(props);
		this.debugLog = debugLog;
		// Numbers the pool threads devicemgt-1, devicemgt-2 and so on; daemon threads do not keep
		// the JVM alive.
		final AtomicInteger threadCount = new AtomicInteger();
		this.executor = Executors.newScheduledThreadPool(8, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "devicemgt-" + threadCount.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		});
		// Example: with neither directory property set, the file is the user's home directory plus
		// arraydata.xml.
		String dir = props.getProperty("devicemgt.arraydata.dir");
		if (dir == null) {
			dir = props.getProperty("vcenter.arraydata.dir", System.getProperty("user.home"));
		}
		this.arrayDataFile = new File(dir, props.getProperty("devicemgt.arraydata.file", "arraydata.xml"));
	}

	private void start() {
		// Example: "A, ,B" yields A and B after trimming, and an unset property yields no entries.
		// An unknown name makes valueOf throw IllegalArgumentException, which makes init fail.
		for (String name : props.getProperty("devicemgt.suppressedFeatures", "").split(",")) {
			if (name.trim().length() > 0) {
				suppressedFeatures.add(PremiumFeatureType.valueOf(name.trim()));
			}
		}
		// Platforms must exist before the arrays are read, because the workers that start
		// schedules below are made by them.
		loadPlatforms();
		// Any failure to open the database is logged and tolerated; db then stays null.
		try {
			db = new SimpleConnectionFactory(debugLog);
		} catch (Throwable t) {
			debugLog.log(Level.SEVERE, "Unable to open the perspective database", t);
			db = null;
		}
		TagManager tagManager = TagManager.instance();
		// A missing file is a fresh start with an empty tag registry and only the All arrays
		// folder.
		if (arrayDataFile.exists()) {
			XmlDataHandler handler = new XmlDataHandler();
			try {
				handler.loadDataFromFile(arrayDataFile);
			} catch (Exception ex) {
				// Makes init fail; because init stops without saving, the unreadable file is left
				// untouched.
				throw new IllegalStateException("Unable to read " + arrayDataFile, ex);
			}
			for (Folder f : handler.getFolders()) {
				folders.put(f.getFolderId(), f);
			}
			rules.putAll(handler.getRulesMap());
			tagManager.setTagSets(handler.getTagSets());
			AsupService.initAsup(handler.isAsupEnabled());
			devices.putAll(handler.getArrayData());
		} else {
			tagManager.setTagSets(new HashMap<String, List<String>>());
		}
		debugLog.info("Array data file " + arrayDataFile + ": " + devices.size() + " arrays, " + folders.size() + " folders");
		// The All arrays perspective must always exist, since arrays and user folders fall back to
		// it.
		if (!folders.containsKey(ALL_ARRAYS_FOLDER_ID)) {
			folders.put(ALL_ARRAYS_FOLDER_ID, new Folder(ALL_ARRAYS_FOLDER_ID, ALL_ARRAYS_FOLDER_NAME, ROOT_FOLDER_ID));
		}
		// Moves arrays whose parent is unknown or is a rule-based perspective into All arrays, so
		// every array sits in a folder that can hold it.
		for (StorageDevice d : devices.values()) {
			if (!isArrayFolder(d.getInfo().getParentFolderId())) {
				d.getInfo().setParentFolderId(ALL_ARRAYS_FOLDER_ID);
			}
		}
		// Replaces every database row with the loaded arrays, so rule-based perspectives see
		// exactly what the file holds.
		rebuildRows();
		// Each array is connected on its own pool thread; init returns without waiting, and arrays
		// that fail are left for the periodic pass.
		for (final StorageDevice d : devices.values()) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					loadWorker(d);
				}
			});
		}
		// First pass after 30 seconds, then 30 seconds after each pass ends. The pass works on the
		// snapshot that listDevice returns, so the monitor is not held while arrays are contacted.
		executor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				for (StorageDevice d : listDevice()) {
					heartbeatAndWorkerLoad(d);
				}
			}
		}, WORKER_RETRY_SECONDS, WORKER_RETRY_SECONDS, TimeUnit.SECONDS);
	}

	private void loadPlatforms() {
		// Each platform needs a "<name>.platformclass" entry naming a class with a no-argument
		// constructor. A missing entry, a bad class or a failing platform init is logged and
		// skipped, so init still succeeds with fewer platforms.
		for (String name : props.getProperty("platform.list", "").split(",")) {
			name = name.trim();
			if (name.length() == 0) {
				continue;
			}
			String className = props.getProperty(name + ".platformclass");
			try {
				StoragePlatform platform = (StoragePlatform) Class.forName(className).getDeclaredConstructor().newInstance();
				// Platforms get the copied properties, the log and the shared pool, which stop
				// later shuts down before calling their deinit.
				platform.init(props, debugLog, executor);
				platforms.add(platform);
				debugLog.info("Loaded storage platform " + name + " (" + className + ")");
			} catch (Throwable t) {
				debugLog.log(Level.SEVERE, "Unable to load storage platform " + name + " (" + className + ")", t);
			}
		}
	}

	private void stop(boolean save) {
		// The flag and the final save are made under the monitor, so the save sees one consistent
		// state of the maps.
		synchronized (this) {
			stopped = true;
			if (save) {
				saveArrayData();
			}
		}
		// Interrupts running loads. Each platform's deinit failure is only logged, so the
		// remaining platforms are still stopped.
		executor.shutdownNow();
		for (StoragePlatform p : platforms) {
			try {
				p.deinit();
			} catch (Throwable t) {
				debugLog.log(Level.WARNING, "Error stopping storage platform", t);
			}
		}
	}

	/*
	 * ---- devices ----
	 */

	/**
	 * Connects to the array described by data and manages it. An id is set on data first when it has
	 * none. The array goes into the folder data names, or into All arrays when that is no folder that
	 * can hold arrays.
	 *
	 * @param skipVerify true to leave out the check that no managed array uses one of the URLs
	 * @throws DuplicateArrayException when a managed array has one of the URLs or the same WWN
	 * @throws UnableToConnectException when the array cannot be reached
	 */
	public StorageDevice addDevice(ArrayMetaData data, boolean skipVerify) throws SanModelException {
		// The id must exist before the URL check and before the array is put in the map under that
		// id.
		if (data.getId() == null) {
			data.setId(UUID.randomUUID().toString());
		}
		// excludeSelf is false because the new array is not in the map yet.
		if (!skipVerify) {
			verifyUrls(data, false);
		}
		synchronized (this) {
			if (!isArrayFolder(data.getParentFolderId())) {
				data.setParentFolderId(ALL_ARRAYS_FOLDER_ID);
			}
		}
		// Connecting happens outside the monitor because it contacts the array; a failure
		// propagates and nothing is added.
		StorageDevice dev = new StorageDevice(data);
		connectWorker(dev);
		synchronized (this) {
			// The WWN check comes after connecting because connectWorker may have replaced the WWN
			// with the one the array reports. It runs under the same monitor as the put, so two
			// concurrent adds of one array cannot both succeed. A null WWN matches no array.
			if (findByWwn(data.getArrayWwn()) == null) {
				devices.put(data.getId(), dev);
				// Keys and values the registry lacks are added before the rows are written.
				addToRegistry(data.getAllTags());
				writeDeviceRows(dev);
				saveArrayData();
				return dev;
			}
		}
		// On a duplicate, the new worker is released from its platform before the exception is
		// thrown.
		dev.getPlatform().removeDeviceFromPlatform(data);
		throw new DuplicateArrayException("The array " + data.getArrayWwn() + " is already managed");
	}

	/**
	 * Stops managing an array.
	 *
	 * @throws SanModelException when no array has the id
	 */
	public void removeDevice(String deviceId) throws SanModelException {
		StorageDevice dev;
		synchronized (this) {
			// Removing the array from the map first makes a loadWorker still connecting it see
			// that it is no longer managed and release its own worker.
			dev = devices.remove(deviceId);
			if (dev == null) {
				throw new SanModelException("Unknown array " + deviceId);
			}
			deleteDeviceRows(deviceId);
			saveArrayData();
		}
		// Released outside the monitor; the platform is null when the array was never connected.
		StoragePlatform p = dev.getPlatform();
		if (p != null) {
			p.removeDeviceFromPlatform(dev.getInfo());
		}
	}

	public synchronized StorageDevice getDevice(String deviceId) {
		return devices.get(deviceId);
	}

	public synchronized Collection<StorageDevice> listDevice() {
		return new ArrayList<StorageDevice>(devices.values());
	}

	/**
	 * @return the arrays directly in the folder
	 */
	public synchronized Collection<StorageDevice> listDevice(String folderId) {
		// Only direct children are returned, not arrays in sub folders; a null folderId throws
		// NullPointerException.
		List<StorageDevice> ret = new ArrayList<StorageDevice>();
		for (StorageDevice d : devices.values()) {
			if (folderId.equals(d.getInfo().getParentFolderId())) {
				ret.add(d);
			}
		}
		return ret;
	}

	public synchronized Collection<StorageDevice> listOnlineDevices() {
		List<StorageDevice> ret = new ArrayList<StorageDevice>();
		for (StorageDevice d : devices.values()) {
			if (d.isOnline()) {
				ret.add(d);
			}
		}
		return ret;
	}

	/**
	 * @return array id to array, a copy
	 */
	public synchronized Map<String, StorageDevice> getArrayData() {
		// A shallow copy: the map is new, but the StorageDevice objects are the managed ones.
		return new LinkedHashMap<String, StorageDevice>(devices);
	}

	/**
	 * @param excludeSelf true to leave the array with the id of data out of the check
	 * @throws DuplicateArrayException when another managed array uses one of the URLs of data
	 */
	public synchronized void verifyUrls(ArrayMetaData data, boolean excludeSelf) throws SanModelException {
		// Compares every URL pair without regard to case. For example, "Host-A" in data matches
		// "host-a" on a managed array; excludeSelf lets an edited array keep its own URLs.
		for (StorageDevice d : devices.values()) {
			if (excludeSelf && d.getId().equals(data.getId())) {
				continue;
			}
			for (String url : data.getUrls()) {
				for (String used : d.getInfo().getUrls()) {
					if (url.equalsIgnoreCase(used)) {
						throw new DuplicateArrayException("An array at " + url + " is already managed");
					}
				}
			}
		}
	}

	/**
	 * Connects a device that has no worker (e.g. after its URLs changed), and marks an offline device
	 * with a worker online again when the array answers. Runs for every array every
	 * WORKER_RETRY_SECONDS.
	 */
	public void heartbeatAndWorkerLoad(StorageDevice device) {
		// Not synchronized: it runs on pool threads, and loadWorker takes the monitor itself.
		StorageDeviceWorker worker = device.getWorker();
		if (worker == null) {
			loadWorker(device);
		} else if (!device.isOnline()) {
			try {
				// any answer, even a rejected password, shows the array is reachable
				worker.verifyNewPassword(device.getInfo().getPasswd());
				// Reached only when the call returned without an exception; any failure leaves the
				// array offline until the next pass.
				device.setOnline(true);
			} catch (Throwable t) {
				debugLog.log(Level.FINE, "Array " + device.getInfo().getUrls() + " is not reachable", t);
			}
		}
	}

	/**
	 * @return a new discovery worker for one discovery run
	 * @throws SanModelException when no platform is loaded
	 */
	public DiscoverDevicesWorker getDiscoveryWorker() throws SanModelException {
		if (platforms.isEmpty()) {
			throw new SanModelException("No storage platform is loaded");
		}
		// Only the first platform is asked, whatever the other platforms support.
		return platforms.get(0).makeDiscoverDevicesWorker();
	}

	/**
	 * @return the premium features hidden from the user interface
	 */
	public Set<PremiumFeatureType> getSuppressedFeatures() {
		return new HashSet<PremiumFeatureType>(suppressedFeatures);
	}

	/**
	 * Writes arrays, folders, rules, tags and the ASUP flag (AsupService) to the array data file. Failures
	 * are logged.
	 */
	public synchronized void saveArrayData() {
		// The handler gets the live maps; the monitor keeps other methods from changing them while
		// the file is written. Tags and the ASUP flag come from their own singletons.
		XmlDataHandler handler = new XmlDataHandler();
		handler.setArrayData(devices);
		handler.setFolders(folders.values());
		handler.setRulesMap(rules);
		handler.setTagSets(TagManager.instance().getTagSets());
		handler.setAsupEnabled(AsupService.getInstance().isAsupEnabled());
		try {
			// Creates the directory of a new data file; any failure here or in the write is logged
			// and not thrown, so callers never see a save error.
			arrayDataFile.getAbsoluteFile().getParentFile().mkdirs();
			handler.saveDataToFile(arrayDataFile);
		} catch (Exception ex) {
			debugLog.log(Level.SEVERE, "Unable to save " + arrayDataFile, ex);
		}
	}

	/**
	 * Connects the device through the first platform that manages it.
	 */
	private void connectWorker(StorageDevice dev) throws SanModelException {
		ArrayMetaData info = dev.getInfo();
		// Platforms are asked in load order, and the first one that accepts the array makes its
		// worker.
		for (StoragePlatform p : platforms) {
			if (p.isDeviceManagedByThisPlatform(info)) {
				StorageDeviceWorker worker = p.makeDeviceWorker(info);
				// The name and WWN reported by the array replace the stored ones only when they
				// are non-null. A failed read keeps the stored identity and still attaches the
				// worker.
				HardwareManagementService hw = worker.getService(HardwareManagementService.class);
				if (hw != null) {
					try {
						String name = hw.getName();
						String wwn = hw.getWwn();
						if (name != null) {
							info.setArrayName(name);
						}
						if (wwn != null) {
							info.setArrayWwn(wwn);
						}
					} catch (SanModelException ex) {
						debugLog.log(Level.FINE, "Unable to read the identity of " + info.getUrls(), ex);
					}
				}
				dev.attachWorker(worker, p);
				// Links both ways, so the worker can reach its device and the device its worker
				// and platform.
				worker.setStorageDevice(dev);
				return;
			}
		}
		// With no platform, a port probe tells an unsupported but reachable array apart from an
		// unreachable one, and the two cases throw different exceptions.
		boolean reachable = isReachable(info.getUrls());
		dev.setKnownButNotSupported(reachable);
		if (reachable) {
			throw new SanModelException("No storage platform manages the array at " + info.getUrls());
		}
		throw new UnableToConnectException("Unable to connect to the array at " + info.getUrls());
	}

	/**
	 * True when one of the URLs accepts connections on the management port.
	 */
	private boolean isReachable(List<String> urls) {
		for (String url : urls) {
			DiscoveryPortScanner scanner = null;
			try {
				// A range from the URL to itself probes exactly one address; the scanner is closed
				// in finally on every path.
				scanner = new DiscoveryPortScanner(new InetV4AddrRangeIterator(url, url));
				scanner.run();
				if (!scanner.getAddresses().isEmpty()) {
					return true;
				}
			} catch (Exception ex) {
				debugLog.log(Level.FINE, "Unable to probe " + url, ex);
			} finally {
				if (scanner != null) {
					try {
						scanner.close();
					} catch (Exception ex) {
						// nothing more to do with it
					}
				}
			}
		}
		return false;
	}

	/**
	 * Makes the worker of a managed device that has none. Failures leave the device offline.
	 */
	private void loadWorker(StorageDevice dev) {
		String id = dev.getId();
		synchronized (this) {
			// Skips the array when stopping, when it already has a worker, when it was removed or
			// replaced in the map, or when another thread is connecting it. The loading set allows
			// at most one connect per id at a time.
			if (stopped || dev.getWorker() != null || devices.get(id) != dev || !loading.add(id)) {
				return;
			}
		}
		try {
			ArrayMetaData info = dev.getInfo();
			// The identity is captured before connecting so a change reported by the array can be
			// detected.
			String name = info.getArrayName();
			String wwn = info.getArrayWwn();
			connectWorker(dev);
			boolean managed;
			synchronized (this) {
				managed = (devices.get(id) == dev) && !stopped;
				// Rows and file are rewritten only when the identity changed. Example: stored name
				// "a1", and the array reports "a2", so both are written; same name and WWN write
				// nothing.
				if (managed && !(same(name, info.getArrayName()) && same(wwn, info.getArrayWwn()))) {
					writeDeviceRows(dev);
					saveArrayData();
				}
			}
			// Removed or stopped while connecting: the fresh worker is released from its platform.
			if (!managed) {
				dev.getPlatform().removeDeviceFromPlatform(info);
			}
		} catch (Throwable t) {
			// Any failure only logs; the array keeps no worker, so the next periodic pass retries
			// it.
			debugLog.log(Level.FINE, "Array " + dev.getInfo().getUrls() + " is not reachable", t);
		} finally {
			synchronized (this) {
				// Cleared on every path, so a later pass may try this array again.
				loading.remove(id);
			}
		}
	}

	private static boolean same(String a, String b) {
		// Null-safe equality: two nulls are equal, and null never equals a string.
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * Case-insensitive; a null WWN matches nothing. Callers hold the monitor.
	 */
	private StorageDevice findByWwn(String wwn) {
		if (wwn != null) {
			for (StorageDevice d : devices.values()) {
				if (wwn.equalsIgnoreCase(d.getInfo().getArrayWwn())) {
					return d;
				}
			}
		}
		return null;
	}

	/*
	 * ---- folders and perspectives ----
	 */

	/**
	 * Adds a folder; under "__root__" it is a perspective that shows every array.
	 */
	public Folder addFolder(String parentFolderId, String name) throws SanModelException {
		// Passes no rules, so a new perspective starts without rules.
		return addFolder(parentFolderId, name, null);
	}

	/**
	 * Adds a folder; under "__root__" it is a perspective whose arrays are selected by the rules
	 * (null or empty: every array).
	 *
	 * @throws SanModelException when the parent cannot hold folders
	 */
	public synchronized Folder addFolder(String parentFolderId, String name, List<Rule> rules) throws SanModelException {
		// The parent must be the root or a folder that holds arrays, so folders cannot be made
		// inside a rule-based perspective or under an unknown id.
		if (!ROOT_FOLDER_ID.equals(parentFolderId) && !isArrayFolder(parentFolderId)) {
			throw new SanModelException("The folder " + parentFolderId + " cannot hold folders");
		}
		Folder f = new Folder(UUID.randomUUID().toString(), name, parentFolderId);
		folders.put(f.getFolderId(), f);
		// Only perspectives keep rules; for any other parent the rules argument is ignored.
		if (ROOT_FOLDER_ID.equals(parentFolderId)) {
			putRules(f.getFolderId(), rules);
		}
		saveArrayData();
		return f;
	}

	/**
	 * @return the folder, or null when none has the id
	 */
	public synchronized Folder getFolder(String folderId) {
		return folders.get(folderId);
	}

	/**
	 * Removes a folder or perspective together with its sub folders.
	 *
	 * @throws SanModelException for All arrays, an unknown id, or when arrays are in the folder
	 */
	public synchronized void removeFolder(String folderId) throws SanModelException {
		// All arrays can never be removed, and the root is not in the map, so it is rejected as
		// unknown.
		if (ALL_ARRAYS_FOLDER_ID.equals(folderId) || !folders.containsKey(folderId)) {
			throw new SanModelException("The folder " + folderId + " cannot be removed");
		}
		List<String> subtree = new ArrayList<String>();
		collectSubtree(folderId, subtree);
		// The whole subtree is checked before anything is removed, so a refused removal changes
		// nothing.
		for (StorageDevice d : devices.values()) {
			if (subtree.contains(d.getInfo().getParentFolderId())) {
				throw new SanModelException("The folder " + folders.get(folderId).getName() + " holds arrays");
			}
		}
		// Removing a perspective also drops its rules.
		for (String id : subtree) {
			folders.remove(id);
			rules.remove(id);
		}
		saveArrayData();
	}

	/**
	 * Depth-first and unbounded; it relies on the folder tree having no cycles, which
	 * moveObjectToFolder guarantees. Each level scans all folders.
	 */
	private void collectSubtree(String folderId, List<String> ids) {
		ids.add(folderId);
		for (Folder f : folders.values()) {
			if (folderId.equals(f.getParentFolderId())) {
				collectSubtree(f.getFolderId(), ids);
			}
		}
	}

	public synchronized Collection<Folder> listFolders() {
		return new ArrayList<Folder>(folders.values());
	}

	/**
	 * @return the folders directly in the folder
	 */
	public synchronized Collection<Folder> listFolders(String parentFolderId) {
		List<Folder> ret = new ArrayList<Folder>();
		for (Folder f : folders.values()) {
			if (parentFolderId.equals(f.getParentFolderId())) {
				ret.add(f);
			}
		}
		return ret;
	}

	/**
	 * Moves an array or a folder into another folder.
	 *
	 * @throws SanModelException for an unknown object, a target that cannot hold it, or a folder
	 *           moved into itself
	 */
	public synchronized void moveObjectToFolder(String objectId, String newFolderId) throws SanModelException {
		// The target must hold arrays, so moves into a rule-based perspective or an unknown id are
		// refused.
		if (!isArrayFolder(newFolderId)) {
			throw new SanModelException("The folder " + newFolderId + " cannot hold arrays or folders");
		}
		StorageDevice dev = devices.get(objectId);
		if (dev != null) {
			// The database rows carry no folder, so moving an array only changes its parent and
			// the file.
			dev.getInfo().setParentFolderId(newFolderId);
		} else {
			Folder f = folders.get(objectId);
			// Perspectives, All arrays included, cannot be moved.
			if (f == null || ROOT_FOLDER_ID.equals(f.getParentFolderId())) {
				throw new SanModelException("The object " + objectId + " cannot be moved");
			}
			List<String> subtree = new ArrayList<String>();
			collectSubtree(objectId, subtree);
			// Example: with folder A holding B, moving A into B finds B in A's subtree and is
			// refused; so is moving A into A.
			if (subtree.contains(newFolderId)) {
				throw new SanModelException("A folder cannot be moved into itself");
			}
			f.setParentFolderId(newFolderId);
		}
		saveArrayData();
	}

	/**
	 * @return a copy of the rules of the perspective, or null when it has none
	 */
	public synchronized List<Rule> getFolderRules(String folderId) {
		List<Rule> r = rules.get(folderId);
		// A copy, so callers cannot change the stored list.
		return (r == null) ? null : new ArrayList<Rule>(r);
	}

	/**
	 * Replaces the rules of a dynamic perspective (null or empty: every array).
	 */
	public synchronized void setFolderRules(String folderId, List<Rule> newRules) throws SanModelException {
		// All arrays and user folders are refused; only rule-based perspectives take rules.
		if (!isDynamicPerspective(folderId)) {
			throw new SanModelException("The folder " + folderId + " is no rule based perspective");
		}
		putRules(folderId, newRules);
		saveArrayData();
	}

	/**
	 * @return perspective id to its rules, a copy; perspectives without rules have no entry
	 */
	public synchronized Map<String, List<Rule>> getRulesMap() {
		Map<String, List<Rule>> ret = new LinkedHashMap<String, List<Rule>>();
		// Each inner list is copied too, so changing the result leaves the stored rules as they
		// are.
		for (Map.Entry<String, List<Rule>> e : rules.entrySet()) {
			ret.put(e.getKey(), new ArrayList<Rule>(e.getValue()));
		}
		return ret;
	}

	/**
	 * True for a perspective whose arrays come from its rules (every perspective but All arrays).
	 */
	public synchronized boolean isDynamicPerspective(String folderId) {
		Folder f = folders.get(folderId);
		// A perspective is any folder whose parent is the root.
		return (f != null) && ROOT_FOLDER_ID.equals(f.getParentFolderId()) && !ALL_ARRAYS_FOLDER_ID.equals(folderId);
	}

	/**
	 * True for All arrays and the folders below it.
	 */
	private boolean isArrayFolder(String folderId) {
		// A null or unknown id gives false; any known folder that is not a rule-based perspective
		// counts.
		Folder f = (folderId == null) ? null : folders.get(folderId);
		return (f != null) && !isDynamicPerspective(folderId);
	}

	private void putRules(String folderId, List<Rule> newRules) {
		// An empty list is stored as no entry, which means every array.
		if (newRules == null || newRules.isEmpty()) {
			rules.remove(folderId);
		} else {
			rules.put(folderId, new ArrayList<Rule>(newRules));
		}
	}

	/*
	 * ---- tags ----
	 */

	/**
	 * @throws SanModelException for an empty or existing key
	 */
	public synchronized void addTagKey(String key) throws SanModelException {
		TagManager tm = TagManager.instance();
		// The comparison is exact and case-sensitive; blank keys are refused.
		if (key == null || key.trim().length() == 0 || tm.getTagSets().containsKey(key)) {
			throw new SanModelException("The tag key '" + key + "' is empty or exists");
		}
		tm.addTagKey(key);
		saveArrayData();
	}

	/**
	 * @throws SanModelException for an unknown key or an empty or existing value
	 */
	public synchronized void addTagValue(String key, String value) throws SanModelException {
		List<String> values = requireTagKey(key);
		// Checks the value against the key's current value list, which requireTagKey has already
		// confirmed exists.
		if (value == null || value.trim().length() == 0 || values.contains(value)) {
			throw new SanModelException("The value '" + value + "' of tag key '" + key + "' is empty or exists");
		}
		TagManager.instance().addTagValue(key, value);
		saveArrayData();
	}

	/**
	 * Removes a key from the registry, from every array and from every perspective rule.
	 */
	public synchronized void removeTagKey(String key) throws SanModelException {
		// Fails before anything changes when the key is unknown.
		requireTagKey(key);
		TagManager.instance().removeTagKey(key);
		// Each array that carried the key loses it and gets its database rows rewritten.
		for (StorageDevice d : devices.values()) {
			Map<String, String> tags = tagsOf(d.getInfo());
			if (tags.containsKey(key)) {
				tags.remove(key);
				setTags(d, tags);
			}
		}
		// The keys are copied because putRules may remove entries during the loop. Example: a
		// perspective whose only rule is on the removed key ends with an empty list, loses its
		// entry and shows every array.
		for (String folderId : new ArrayList<String>(rules.keySet())) {
			List<Rule> kept = new ArrayList<Rule>();
			for (Rule r : rules.get(folderId)) {
				if (!key.equals(r.getKey())) {
					kept.add(r);
				}
			}
			putRules(folderId, kept);
		}
		saveArrayData();
	}

	/**
	 * Removes a value from the registry; arrays that had it lose the key, and the rules that select
	 * it are removed.
	 */
	public synchronized void removeTagValue(String key, String value) throws SanModelException {
		if (!requireTagKey(key).contains(value)) {
			throw new SanModelException("The tag key '" + key + "' has no value '" + value + "'");
		}
		TagManager.instance().removeTagValue(key, value);
		for (StorageDevice d : devices.values()) {
			Map<String, String> tags = tagsOf(d.getInfo());
			// Arrays with another value of the key keep it.
			if (value.equals(tags.get(key))) {
				tags.remove(key);
				setTags(d, tags);
			}
		}
		for (String folderId : new ArrayList<String>(rules.keySet())) {
			List<Rule> kept = new ArrayList<Rule>();
			for (Rule r : rules.get(folderId)) {
				if (!(key.equals(r.getKey()) && value.equals(r.getValue()))) {
					kept.add(r);
				}
			}
			putRules(folderId, kept);
		}
		saveArrayData();
	}

	/**
	 * Renames a key in the registry, on every array and in every perspective rule.
	 *
	 * @throws SanModelException for an unknown old key or an existing new key
	 */
	public synchronized void renameTagKey(String oldKey, String newKey) throws SanModelException {
		requireTagKey(oldKey);
		if (newKey == null || newKey.trim().length() == 0 || TagManager.instance().getTagSets().containsKey(newKey)) {
			throw new SanModelException("The tag key '" + newKey + "' is empty or exists");
		}
		TagManager.instance().renameTagKey(oldKey, newKey);
		for (StorageDevice d : devices.values()) {
			Map<String, String> tags = tagsOf(d.getInfo());
			if (tags.containsKey(oldKey)) {
				// The value moves to the new key unchanged.
				tags.put(newKey, tags.remove(oldKey));
				setTags(d, tags);
			}
		}
		// Rules are replaced in place with a new Rule of the same type and value.
		for (List<Rule> list : rules.values()) {
			for (int i = 0; i < list.size(); i++) {
				Rule r = list.get(i);
				if (oldKey.equals(r.getKey())) {
					list.set(i, new Rule(r.getRuleType(), newKey, r.getValue()));
				}
			}
		}
		saveArrayData();
	}

	/**
	 * Renames a value of a key in the registry, on every array and in every perspective rule.
	 *
	 * @throws SanModelException for an unknown old value or an existing new value
	 */
	public synchronized void renameTagValue(String key, String oldValue, String newValue) throws SanModelException {
		List<String> values = requireTagKey(key);
		// Fails, changing nothing, when the old value is missing or the new one is blank or
		// already present.
		if (!values.contains(oldValue) || newValue == null || newValue.trim().length() == 0 || values.contains(newValue)) {
			throw new SanModelException("The value '" + oldValue + "' of tag key '" + key + "' cannot be renamed to '" + newValue + "'");
		}
		TagManager.instance().renameTagValue(key, oldValue, newValue);
		for (StorageDevice d : devices.values()) {
			Map<String, String> tags = tagsOf(d.getInfo());
			if (oldValue.equals(tags.get(key))) {
				tags.put(key, newValue);
				setTags(d, tags);
			}
		}
		for (List<Rule> list : rules.values()) {
			for (int i = 0; i < list.size(); i++) {
				Rule r = list.get(i);
				if (key.equals(r.getKey()) && oldValue.equals(r.getValue())) {
					list.set(i, new Rule(r.getRuleType(), key, newValue));
				}
			}
		}
		saveArrayData();
	}

	/**
	 * Replaces the tags of an array (one value per key) and saves the array data, including any
	 * password or URL change made on the array before.
	 *
	 * @throws SanModelException for an unknown array
	 */
	public synchronized void modifyDeviceMetadata(String deviceId, Map<String, String> tags) throws SanModelException {
		StorageDevice d = devices.get(deviceId);
		if (d == null) {
			throw new SanModelException("Unknown array " + deviceId);
		}
		// Null clears every tag of the array; otherwise a copy is used, so the caller's map is
		// never kept.
		Map<String, String> newTags = (tags == null) ? new HashMap<String, String>() : new HashMap<String, String>(tags);
		// New keys and values are registered first; the map then replaces the array's tags
		// entirely, so keys absent from it are dropped.
		addToRegistry(newTags);
		setTags(d, newTags);
		saveArrayData();
	}

	private List<String> requireTagKey(String key) throws SanModelException {
		// Returns the registry's own list; callers here use it only for checks.
		List<String> values = TagManager.instance().getTagSets().get(key);
		if (values == null) {
			throw new SanModelException("Unknown tag key '" + key + "'");
		}
		return values;
	}

	/**
	 * Adds keys and values an array carries that the registry does not know yet.
	 */
	private void addToRegistry(Map<String, String> tags) {
		if (tags == null) {
			return;
		}
		TagManager tm = TagManager.instance();
		Map<String, List<String>> sets = tm.getTagSets();
		for (Map.Entry<String, String> e : tags.entrySet()) {
			List<String> values = sets.get(e.getKey());
			if (values == null) {
				tm.addTagKey(e.getKey());
			}
			// Example: the array has {site=east}. If the registry lacks site, the key and then the
			// value are added; if it has site with [west], only east is added.
			if (e.getValue() != null && (values == null || !values.contains(e.getValue()))) {
				tm.addTagValue(e.getKey(), e.getValue());
			}
		}
	}

	private static Map<String, String> tagsOf(ArrayMetaData info) {
		// A copy, so callers can edit it without touching the array until setTags.
		Map<String, String> tags = info.getAllTags();
		return (tags == null) ? new HashMap<String, String>() : new HashMap<String, String>(tags);
	}

	private void setTags(StorageDevice d, Map<String, String> tags) {
		// Changes the array and its rows; the file is left for the caller's saveArrayData.
		d.getInfo().setAllTags(tags);
		writeDeviceRows(d);
	}

	/*
	 * ---- rows of the perspective database ----
	 */

	private void rebuildRows() {
		if (db == null) {
			return;
		}
		Connection con = null;
		try {
			con = db.getConnection();
			// One transaction clears both tables and refills them; on an SQLException nothing is
			// committed and the error is only logged.
			con.setAutoCommit(false);
			Statement stm = con.createStatement();
			stm.executeUpdate("DELETE FROM storage_arrays_metadata");
			stm.executeUpdate("DELETE FROM storage_arrays");
			stm.close();
			for (StorageDevice d : devices.values()) {
				insertRows(con, d);
			}
			con.commit();
		} catch (SQLException ex) {
			debugLog.log(Level.SEVERE, "Unable to fill the perspective database", ex);
		} finally {
			close(con);
		}
	}

	/**
	 * Deletes and reinserts one array's rows in one transaction, so the array never appears
	 * without its tags.
	 */
	private void writeDeviceRows(StorageDevice d) {
		if (db == null) {
			return;
		}
		Connection con = null;
		try {
			con = db.getConnection();
			con.setAutoCommit(false);
			deleteRows(con, d.getId());
			insertRows(con, d);
			con.commit();
		} catch (SQLException ex) {
			debugLog.log(Level.SEVERE, "Unable to write the database rows of array " + d.getId(), ex);
		} finally {
			close(con);
		}
	}

	private void deleteDeviceRows(String deviceId) {
		if (db == null) {
			return;
		}
		Connection con = null;
		try {
			con = db.getConnection();
			con.setAutoCommit(false);
			deleteRows(con, deviceId);
			con.commit();
		} catch (SQLException ex) {
			debugLog.log(Level.SEVERE, "Unable to delete the database rows of array " + deviceId, ex);
		} finally {
			close(con);
		}
	}

	private static void deleteRows(Connection con, String deviceId) throws SQLException {
		// Metadata rows go before the array row, the same order rebuildRows uses.
		PreparedStatement stm = con.prepareStatement("DELETE FROM storage_arrays_metadata WHERE arrayId = ?");
		stm.setString(1, deviceId);
		stm.executeUpdate();
		stm.close();
		stm = con.prepareStatement("DELETE FROM storage_arrays WHERE arrayId = ?");
		stm.setString(1, deviceId);
		stm.executeUpdate();
		stm.close();
	}

	private static void insertRows(Connection con, StorageDevice d) throws SQLException {
		ArrayMetaData info = d.getInfo();
		// One row per array plus one row per tag; an array with two tags gives one storage_arrays
		// row and two metadata rows.
		PreparedStatement stm = con.prepareStatement("INSERT INTO storage_arrays (arrayId, arrayName, arrayWwn) VALUES (?, ?, ?)");
		stm.setString(1, info.getId());
		stm.setString(2, info.getArrayName());
		stm.setString(3, info.getArrayWwn());
		stm.executeUpdate();
		stm.close();
		stm = con.prepareStatement("INSERT INTO storage_arrays_metadata (arrayId, arrayKey, arrayValue) VALUES (?, ?, ?)");
		// One prepared statement is reused for every tag of the array.
		for (Map.Entry<String, String> e : tagsOf(info).entrySet()) {
			stm.setString(1, info.getId());
			stm.setString(2, e.getKey());
			stm.setString(3, e.getValue());
			stm.executeUpdate();
		}
		stm.close();
	}

	/**
	 * Close failures are logged at FINE only, so they never hide the result of the work done.
	 */
	private void close(Connection con) {
		if (con != null) {
			try {
				con.close();
			} catch (SQLException ex) {
				debugLog.log(Level.FINE, "Error closing a database connection", ex);
			}
		}
	}
}
