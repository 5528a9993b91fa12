/*
 * Drives ArrayDataServiceImpl end to end over a real StorageDeviceManager and a running simulator.
 * The class rule's temporary folder holds the database home, the simulator file and a new
 * array-data directory for each test. The simulator lives for the whole class, while the manager
 * is initialised before and torn down after every test, so each test starts with no managed
 * arrays. Servlets are anonymous subclasses whose per-thread request is a dynamic proxy over a
 * fake session. Helpers build meta-data, find tree children by name or id, and poll for
 * asynchronous results.
 */
package com.dalritra.aa.arraymgt.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalritra.aa.arraymgt.common.AllArrayTreeData;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.arraymgt.common.ArrayMgmtDetails;
import com.dalritra.aa.arraymgt.common.DiscoverArrayData;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.PerspectiveTreeData;
import com.dalritra.aa.arraymgt.common.RootTreeData;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.arraymgt.events.SMDeviceAddedEvent;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMPerspectiveAddedEvent;
import com.dalritra.aa.arraymgt.events.SMSyncEvent;
import com.dalritra.aa.gwt.common.ui.NavigationTarget;
import com.dalritra.devicemgt.StorageDeviceManager;
import com.dalritra.devicemgt.events.HeartbeatStatusChangeEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.DeviceMetaStatus;
import com.dalritra.devicemgt.model.PasswordStatus;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import devmgr.versioned.symbol.sim.ArraySimulator;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Each job of the screen through the RPC methods of the servlet, over the manager as the web server
 * starts it (legacy platform, array data file in a working directory, Derby perspective index) and
 * the in-process array simulator: array s1 on 127.0.11.1/127.0.11.2 (password pw1), array s2 on
 * 127.0.11.3 (password pw2); nothing answers at 127.0.11.9. The servlet methods run with a request
 * of an anonymous session, as Jetty hands it to the servlet.
 */
public class ArrayDataServiceImplTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * ALL is the all-arrays folder's magic id; ROOT is the tree root passed to getTree and
	 * getFolderTree.
	 */
	private static final String ALL = AllArrayTreeData.FOLDER_MAGIC_ID;
	private static final String ROOT = RootTreeData.FOLDER_MAGIC_ID;
	/**
	 * Client uuids passed to mutating RPCs. The events test checks that a configuration event
	 * carries the uuid of the client that caused it.
	 */
	private static final String UUID_A = "client-a";
	private static final String UUID_B = "client-b";

	/** Two of the loggers the web server makes (strong references: the LogManager keeps weak ones). */
	private static final Logger TRACE = Logger.getLogger("trace");
	private static final Logger AUDIT = Logger.getLogger("audit");

	/**
	 * Shared by all tests. writeSim rewrites this file to take s2 offline and back, and the
	 * heartbeat test relies on the running simulator noticing the change.
	 */
	private static File simFile;
	private static ArraySimulator sim;

	private ArrayDataServiceImpl svc;

	@BeforeClass
	public static void startSimulator() throws Exception {
		// Set before anything opens the database, since the home directory is read when the
		// database engine starts.
		System.setProperty("derby.system.home", tmp.newFolder("db").getAbsolutePath());
		simFile = tmp.newFile("servlet.sim");
		// Both arrays start online.
		writeSim(true);
		sim = ArraySimulator.start(simFile);
	}

	@AfterClass
	public static void stopSimulator() {
		sim.stop();
	}

	@Before
	public void setUp() throws Exception {
		// the properties WebServer.start() gives the device library
		Properties props = new Properties();
		// A new folder for each test, so arrays stored by one test never reach the next.
		props.put("devicemgt.arraydata.dir", tmp.newFolder().getAbsolutePath());
		props.put("platform.list", "legacy");
		props.put("legacy.platformclass", "com.dalritra.devicemgtimpl.platforms.legacy.LegacyPlatform");
		props.put("com.dalritra.devlib.cacheMelEvents", "false");
		// Paired with deinit in tearDown, so each test works on a freshly initialised manager.
		StorageDeviceManager.init(props, TRACE);
		// A new servlet for every test, bound to a session that answers only its id.
		svc = servlet(session("session-a"));
	}

	@After
	public void tearDown() {
		StorageDeviceManager.deinit();
	}

	private static void writeSim(boolean s2Online) throws Exception {
		// Overwrites the whole file; only s2's online flag differs between calls.
		FileWriter w = new FileWriter(simFile);
		w.write("arrays = s1, s2\n");
		w.write(array("s1", "Servlet-Array-1", "600A0B8000AABBCC00000000534D0B01", "pw1", "127.0.11.1, 127.0.11.2", true));
		w.write(array("s2", "Servlet-Array-2", "600A0B8000AABBCC00000000534D0B02", "pw2", "127.0.11.3", s2Online));
		w.close();
	}

	/**
	 * Describes one simulator array: firmware, model, one tray, one drive in group g1 holding
	 * volume v1, and one iSCSI host port named after the id. The controllers value is a
	 * comma-separated address list, two for s1 and one for s2. The model and the host port type
	 * are what getModel and getType report in the first test.
	 */
	private static String array(String id, String name, String wwn, String pw, String controllers, boolean online) {
		return id + ".name = " + name + "\n" + id + ".wwn = " + wwn + "\n" + id + ".password = " + pw + "\n"
			+ id + ".firmware = 7.77\n" + id + ".model = 2660\n" + id + ".online = " + online + "\n"
			+ id + ".controllers = " + controllers + "\n" + id + ".trays = 1\n" + id + ".features = 3\n"
			+ id + ".drive.1 = tray=0 slot=1 size=600 type=sas status=optimal group=g1\n"
			+ id + ".group.g1 = name=Data raid=5\n" + id + ".volume.1 = name=v1 group=g1 size=100\n"
			+ id + ".hostport.1 = controller=0 type=iscsi address=iqn.2000-01.test:" + id + "\n";
	}

	/** The servlet as Jetty runs it: each call sees the request of the given session. */
	private static ArrayDataServiceImpl servlet(final HttpSession session) {
		// Only three request methods answer. Every other method returns null, or false for a
		// boolean, through proxy().
		final HttpServletRequest request = proxy(HttpServletRequest.class, new HashMap<String, Object>() {
			{
				put("getSession", session);
				put("getRemoteAddr", "127.0.0.1");
				put("getContentType", "text/x-gwt-rpc; charset=utf-8");
			}
		});
		return new ArrayDataServiceImpl() {
			{
				// A ThreadLocal whose initial value is the fake request means every thread,
				// including the cancel test's scan thread, sees that request without any real HTTP
				// call.
				perThreadRequest = new ThreadLocal<HttpServletRequest>() {
					@Override
					protected HttpServletRequest initialValue() {
						return request;
					}
				};
			}
		};
	}

	/**
	 * getId answers the given id; other session methods such as getAttribute return null.
	 */
	private static HttpSession session(String id) {
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("getId", id);
		return proxy(HttpSession.class, answers);
	}

	/** An object of the interface whose methods answer from the map by name (else null/false). */
	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, final Map<String, Object> answers) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object p, Method m, Object[] args) {
				// Answers are looked up by method name only, so overloads share one answer. A
				// boolean method without an entry needs Boolean.FALSE, because returning null for
				// a primitive return type makes the proxy throw NullPointerException.
				Object ret = answers.get(m.getName());
				return (ret == null && m.getReturnType() == boolean.class) ? Boolean.FALSE : ret;
			}
		});
	}

	/**
	 * Meta-data for one address in the all-arrays folder. A tag is set only when exactly a key and
	 * a value follow; for example, data(url, pw, "site", "lab") tags the array site=lab, and any
	 * other count adds no tag.
	 */
	private static ArrayMetaData data(String url, String pw, String... tag) {
		ArrayMetaData data = new ArrayMetaData();
		data.setParentFolderId(ALL);
		data.addUrl(url);
		data.setPasswd(pw);
		if (tag.length == 2) {
			data.setTags(Collections.singletonMap(tag[0], tag[1]));
		}
		return data;
	}

	private StorageDeviceTreeData add(String url, String pw, String... tag) throws SanModelException {
		return svc.addDevice(UUID_A, data(url, pw, tag));
	}

	/**
	 * Matches by display name or id, so ALL finds the all-arrays folder by its magic id. A match
	 * that is not a folder gives null, as does no match.
	 */
	private static FolderTreeData child(FolderTreeData parent, String name) {
		for (TreeData t : parent.getChildren()) {
			if (name.equals(t.getName()) || name.equals(t.getId())) {
				return (t instanceof FolderTreeData) ? (FolderTreeData) t : null;
			}
		}
		return null;
	}

	/**
	 * Sorted, so assertions do not depend on the order in which the server returns children.
	 */
	private static List<String> names(FolderTreeData folder) {
		List<String> ret = new ArrayList<String>();
		for (TreeData t : folder.getChildren()) {
			ret.add(t.getName());
		}
		Collections.sort(ret);
		return ret;
	}

	/**
	 * Polls every 200 ms until the callable gives non-null or the deadline passes. The call runs
	 * before the time check, so one last attempt follows an expired deadline. With 15 s, that
	 * allows about 75 attempts before the assertion fails.
	 */
	private static <T> T await(Callable<T> c, long seconds) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000;
		T ret;
		while ((ret = c.call()) == null && System.currentTimeMillis() < end) {
			Thread.sleep(200);
		}
		assertNotNull("nothing within " + seconds + " s", ret);
		return ret;
	}

	@Test
	public void treeListsEveryPerspectiveAndTheStatusTableTheArrayDetails() throws Exception {
		StorageDeviceTreeData s1 = add("127.0.11.1", "pw1");
		add("127.0.11.3", "pw2");
		// Null rules still give a perspective listing both arrays, as the count of 2 shows.
		svc.addPerspective(UUID_A, "Everything", null);

		TreeData tree = svc.getTree(ROOT);
		FolderTreeData all = child((FolderTreeData) tree, ALL);
		assertTrue(all instanceof AllArrayTreeData);
		assertEquals(Arrays.asList("Servlet-Array-1", "Servlet-Array-2"), names(all));
		// The folder's status aggregates its arrays, and both simulator arrays are online.
		assertEquals(DeviceMetaStatus.optimal, all.getStatus());
		assertTrue(child((FolderTreeData) tree, "Everything") instanceof PerspectiveTreeData);
		assertEquals(2, child((FolderTreeData) tree, "Everything").getStorageDeviceCount());

		ArrayMgmtDetails d = svc.getAllArrayDetails(Arrays.asList(s1.getId()))[0];
		assertEquals("Servlet-Array-1", d.getName());
		assertEquals("600A0B8000AABBCC00000000534D0B01", d.getWwn().replace(":", "").toUpperCase());
		assertEquals(StorageSystemStatus.optimal, d.getStatus());
		assertEquals("2660", d.getModel());
		assertEquals("iSCSI", d.getType());
		// Only the address given at add time is stored, even though s1 has two controllers.
		assertEquals(Arrays.asList("127.0.11.1"), d.getMetaData().getUrls());
		// the deferred password check of the worker sets the password status
		await(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				// Returns "" as a non-null marker once the status is set, because await keeps
				// waiting only while the result is null.
				return svc.getArrayDetails(s1Id()).getPasswordStatus() == PasswordStatus.set ? "" : null;
			}
		}, 15);
	}

	/**
	 * Finds s1 by its first address on each call. Returns null while s1 is not managed, which
	 * makes the poll above throw and fail.
	 */
	private String s1Id() throws SanModelException {
		for (StorageDeviceTreeData t : svc.getAllDevices()) {
			if (t.getMetaData().getUrls().contains("127.0.11.1")) {
				return t.getId();
			}
		}
		return null;
	}

	@Test
	public void addArrayRefusesASecondAddAndAnAddressWithoutArray() throws Exception {
		final List<String> audit = new ArrayList<String>();
		// Collects every audit message published while attached.
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord r) {
				audit.add(r.getMessage());
			}

			@Override
			public void flush() {
			}

			@Override
			public void close() {
			}
		};
		AUDIT.addHandler(handler);
		StorageDeviceTreeData s1 = add("127.0.11.1", "pw1", "site", "lab");
		// Detached right after the add, so exactly one entry is expected and later audit output is
		// not captured.
		AUDIT.removeHandler(handler);
		assertEquals(Arrays.asList("Create, Servlet-Array-1, Add Device Servlet-Array-1, Succeeded, 127.0.0.1"), audit);
		assertEquals("Servlet-Array-1", s1.getName());
		assertEquals("lab", svc.getAllDevices().get(0).getMetaData().getTagValue("site"));
		assertEquals(Arrays.asList("lab"), svc.getAllTags().get("site"));
		try {
			// s1's second controller address reaches the same array, so the manager refuses it as
			// already managed.
			add("127.0.11.2", "pw1");
			fail("second add of the same array");
		} catch (SanModelException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("already managed"));
		}
		try {
			// Nothing answers at this address, and the error message must name it.
			add("127.0.11.9", "pw1");
			fail("no array at the address");
		} catch (SanModelException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("127.0.11.9"));
		}
		// Both failed adds leave only the first array.
		assertEquals(1, svc.getAllDevices().size());
	}

	@Test
	public void discoverListsTheArraysOfTheRangeMarksTheKnownOnesAndAddsTheChosenOnes() throws Exception {
		add("127.0.11.3", "pw2");
		// The range covers both simulator arrays and the silent address. s2, added just before,
		// appears among the discovered arrays and also as the one known array.
		DiscoverArrayData found = svc.discoverArrays(UUID_A, "127.0.11.1", "127.0.11.10");
		assertEquals(2, found.getDiscoveredArrays().length);
		ArrayMetaData s1 = found.getDiscoveredArrays()[0];
		assertEquals("Servlet-Array-1", s1.getArrayName());
		// Discovery merges both of s1's controllers into one entry.
		assertEquals(Arrays.asList("127.0.11.1", "127.0.11.2"), s1.getUrls());
		assertEquals(1, found.getKnownArrays().length);
		assertEquals(found.getDiscoveredArrays()[1].getArrayWwn(), found.getKnownArrays()[0].getArrayWwn());

		// The discovered entry is reused for the add after a password and a tag are filled in.
		s1.setPasswd("pw1");
		s1.setTags(Collections.singletonMap("site", "lab"));
		assertEquals(1, svc.addDevices(UUID_A, Arrays.asList(s1)).size());
		assertEquals(2, svc.getAllDevices().size());
	}

	@Test(timeout = 60000)
	public void cancelStopsARunningDiscovery() throws Exception {
		final DiscoverArrayData[] result = new DiscoverArrayData[1];
		Thread scan = new Thread() {
			@Override
			public void run() {
				try {
					// The range spans (250−11)×256 + 255 = 61439 addresses, far more than the 60 s
					// timeout allows unless the scan is cancelled.
					result[0] = svc.discoverArrays(UUID_B, "127.0.11.1", "127.0.250.255");
				} catch (SanModelException ex) {
					// run() cannot throw checked exceptions. If this path is taken, result[0]
					// stays null and the final assertion fails with a NullPointerException.
					throw new IllegalStateException(ex);
				}
			}
		};
		scan.start();
		// Cancels again on every pass, so a cancel that arrives before the scan has registered its
		// uuid is simply repeated.
		while (scan.isAlive()) {
			Thread.sleep(200);
			svc.cancelDiscoverArrays(UUID_B);
		}
		// A cancelled discovery returns an empty result, even though s1 and s2 lie inside the
		// range.
		assertEquals(0, result[0].getDiscoveredArrays().length);
	}

	private FolderTreeData perspective(String name) throws SanModelException {
		return child((FolderTreeData) svc.getTree(ROOT), name);
	}

	private String perspectiveId(String name) throws SanModelException {
		for (PerspectiveTreeData p : svc.getPerspectives()) {
			if (p.getName().equals(name)) {
				return p.getId();
			}
		}
		return null;
	}

	@Test
	public void perspectivesGroupTheArraysByTheirRulesAndCanBeEditedRemovedAndFoldersRenamed() throws Exception {
		add("127.0.11.1", "pw1", "site", "lab");
		add("127.0.11.3", "pw2", "site", "prod");
		// The wildcard rule groups arrays into one sub-folder per value of "site" (lab, prod). The
		// Lab rule matches one value and lists its arrays directly.
		svc.addPerspective(UUID_A, "Sites", Arrays.asList(new Rule("metadata", "site", "*")));
		svc.addPerspective(UUID_A, "Lab", Arrays.asList(new Rule("metadata", "site", "lab")));

		FolderTreeData sites = perspective("Sites");
		assertEquals(Arrays.asList("lab", "prod"), names(sites));
		assertEquals(Arrays.asList("Servlet-Array-1"), names(child(sites, "lab")));
		assertEquals(Arrays.asList("Servlet-Array-2"), names(child(sites, "prod")));
		assertEquals(Arrays.asList("Servlet-Array-1"), names(perspective("Lab")));

		// Renames and replaces the rules in one call, so the old name no longer resolves.
		svc.editPerspective(UUID_A, perspectiveId("Lab"), "Production", Arrays.asList(new Rule("metadata", "site", "prod")));
		assertNull(perspective("Lab"));
		assertEquals(Arrays.asList("Servlet-Array-2"), names(perspective("Production")));

		svc.removePerspective(UUID_A, perspectiveId("Sites"));
		assertNull(perspective("Sites"));

		// The folder is created under the all-arrays folder and found later by its new name.
		FolderTreeData rack = svc.addFolder(UUID_A, ALL, "Rack 1");
		svc.editFolder(UUID_A, rack.getId(), "Rack 2");
		assertNotNull(child(perspective(ALL), "Rack 2"));
	}

	@Test
	public void editArrayChangesAddressesPasswordAndTagsAndVerifiesPasswords() throws Exception {
		// Added with a wrong password and two addresses. The add still succeeds, and
		// verifyPassword then checks each candidate against the array.
		ArrayMetaData data = data("127.0.11.1", "wrong", "site", "lab");
		data.addUrl("127.0.11.2");
		String id = svc.addDevice(UUID_A, data).getId();
		assertFalse(svc.verifyPassword(id, "wrong"));
		assertTrue(svc.verifyPassword(id, "pw1"));

		// Copies the stored meta-data, so id and parent folder carry over while addresses,
		// password and tags are replaced.
		ArrayMetaData edit = new ArrayMetaData(svc.getArrayDetails(id).getMetaData());
		edit.setUrls(Arrays.asList("127.0.11.2"));
		edit.setPasswd("pw1");
		edit.setTags(Collections.singletonMap("site", "prod"));
		svc.updateArrayMetaData(UUID_A, edit);

		ArrayMgmtDetails d = svc.getArrayDetails(id);
		assertEquals(Arrays.asList("127.0.11.2"), d.getMetaData().getUrls());
		assertEquals("pw1", d.getMetaData().getPasswd());
		assertEquals("prod", d.getMetaData().getTagValue("site"));
		assertEquals(PasswordStatus.set, d.getPasswordStatus());
		assertEquals(StorageSystemStatus.optimal, d.getStatus());
	}

	@Test
	public void removeTakesArraysOutOfAFolderThenTheFolderAndAPerspective() throws Exception {
		FolderTreeData rack = svc.addFolder(UUID_A, ALL, "Rack");
		ArrayMetaData s1 = data("127.0.11.1", "pw1");
		s1.setParentFolderId(rack.getId());
		ArrayMetaData s2 = data("127.0.11.3", "pw2");
		s2.setParentFolderId(rack.getId());
		// Both arrays go into the new folder. Removing them empties the folder but leaves it in
		// place until removeFolder runs.
		for (StorageDeviceTreeData t : svc.addDevices(UUID_A, Arrays.asList(s1, s2))) {
			svc.removeDevice(UUID_A, t.getId());
		}
		assertTrue(svc.getAllDevices().isEmpty());
		assertEquals(0, child(perspective(ALL), "Rack").getChildCount());
		svc.removeFolder(UUID_A, rack.getId());
		assertNull(child(perspective(ALL), "Rack"));
		svc.addPerspective(UUID_A, "Lab", null);
		svc.removePerspective(UUID_A, perspectiveId("Lab"));
		// The remaining entry is the perspective a fresh manager already has.
		assertEquals(1, svc.getPerspectives().size());
	}

	@Test
	public void manageTagsChangesKeysAndValuesAndTheArraysAndPerspectivesFollow() throws Exception {
		String id = add("127.0.11.1", "pw1", "site", "lab").getId();
		svc.addPerspective(UUID_A, "Lab", Arrays.asList(new Rule("metadata", "site", "lab")));
		svc.addTagKey(UUID_A, "room");
		svc.addTagValue(UUID_A, "room", "r1");
		// Renaming the key and then the value updates both the array's tag and the Lab rule, so
		// Lab keeps listing s1.
		svc.renameTagKey(UUID_A, "site", "location");
		svc.renameTagValue(UUID_A, "location", "lab", "lab2");
		assertEquals(Arrays.asList("lab2"), svc.getAllTags().get("location"));
		assertEquals(Arrays.asList("r1"), svc.getAllTags().get("room"));
		// Index 1 is Lab; index 0 is the perspective present before any were added.
		assertEquals(new Rule("metadata", "location", "lab2"), svc.getPerspectives().get(1).getRules().get(0));
		assertEquals(Arrays.asList("Servlet-Array-1"), names(perspective("Lab")));

		Map<String, String> tags = new HashMap<String, String>();
		tags.put("location", "lab2");
		tags.put("room", "r1");
		// Replaces the array's whole tag map with these two pairs.
		svc.modifyDeviceMetadata(UUID_A, id, tags);
		assertEquals(tags, svc.getArrayDetails(id).getMetaData().getAllTags());

		// Deleting a value leaves its key with an empty list. Deleting a key removes it from the
		// array and drops the Lab rule that used it.
		svc.deleteTagValue(UUID_A, "room", "r1");
		svc.deleteTagKey(UUID_A, "location");
		assertTrue(svc.getArrayDetails(id).getMetaData().getAllTags().isEmpty());
		assertEquals(Collections.singletonMap("room", Collections.<String> emptyList()), svc.getAllTags());
		assertTrue(svc.getPerspectives().get(1).getRules().isEmpty());
	}

	@Test
	public void aChangeOfAnotherClientAndAnArrayGoingOfflineAndBackReachTheClient() throws Exception {
		// A second servlet with another session and client uuid plays the other client.
		ArrayDataServiceImpl other = servlet(session("session-b"));
		// The first event after -1 supplies the sequence number from which later changes are read.
		final long sync = svc.getConfigurationEvents(-1).get(0).getSequenceNumber();
		final String id = other.addDevice(UUID_B, data("127.0.11.3", "pw2")).getId();
		List<SMEvent> events = svc.getConfigurationEvents(sync);
		assertTrue(events.get(0) instanceof SMDeviceAddedEvent);
		assertEquals(UUID_B, events.get(0).getClientUuid());

		// The number of events the array already has serves as the position to read after, so only
		// newer heartbeat changes are found.
		final long last = svc.getEvents(Collections.singletonMap(id, -1L)).get(id).size();
		try {
			writeSim(false);
			// Taking s2 offline must produce a heartbeat change within 20 s, and the all-arrays
			// folder's aggregated status follows it to offline.
			assertEquals(StorageSystemStatus.offline, await(heartbeat(id, last), 20).getNewStatus());
			assertEquals(DeviceMetaStatus.offline, perspective(ALL).getStatus());
		} finally {
			// Restored in finally, so s2 is online again even if the offline checks fail.
			writeSim(true);
		}
		// Reading after last + 1 skips the offline event; recovery gets a longer 45 s wait.
		assertEquals(StorageSystemStatus.optimal, await(heartbeat(id, last + 1), 45).getNewStatus());
		assertEquals(DeviceMetaStatus.optimal, perspective(ALL).getStatus());
	}

	/** The first HeartbeatStatusChangeEvent of the array after the sequence number. */
	private Callable<HeartbeatStatusChangeEvent> heartbeat(final String id, final long after) {
		return new Callable<HeartbeatStatusChangeEvent>() {
			@Override
			public HeartbeatStatusChangeEvent call() throws Exception {
				List<ModelEvent> list = svc.getEvents(Collections.singletonMap(id, after)).get(id);
				// A null list, returned when the array has no newer events, counts as empty, so
				// the poll returns null and tries again.
				for (ModelEvent e : (list == null) ? Collections.<ModelEvent> emptyList() : list) {
					if (e instanceof HeartbeatStatusChangeEvent) {
						return (HeartbeatStatusChangeEvent) e;
					}
				}
				return null;
			}
		};
	}

	@Test
	public void headerLinksComeFromTheSystemProperties() throws Exception {
		// Labels and urls are comma-separated and pair up by position; the second pair is checked.
		System.setProperty("uctablabels", "Home,Docs");
		System.setProperty("uctaburls", "http://home/,http://docs/");
		try {
			List<NavigationTarget> targets = svc.getNavigationTargets();
			assertEquals(2, targets.size());
			assertEquals("Docs", targets.get(1).getTitle());
			assertEquals("http://docs/", targets.get(1).getUrl());
		} finally {
			// Cleared so other tests see no links.
			System.clearProperty("uctablabels");
			System.clearProperty("uctaburls");
		}
	}

	@Test
	public void theRpcsNoScreenCallsDoWhatTheirNamesSay() throws Exception {
		String id = add("127.0.11.1", "pw1").getId();
		FolderTreeData rack = svc.addFolder(UUID_A, ALL, "Rack");

		// Only the top level comes back, one node whose status is optimal because s1 is online.
		List<TreeData> root = svc.getChildData("__empty__");
		assertEquals(1, root.size());
		assertEquals(DeviceMetaStatus.optimal, root.get(0).getStatus());
		// The all-arrays folder holds the array and the new folder.
		assertEquals(2, svc.getChildData(ALL).size());
		assertEquals(Arrays.asList(rack.getId()), Arrays.asList(svc.getChildFolders(ALL).get(0).getId()));
		assertEquals(1, svc.getChildFolders(ALL).size());
		FolderTreeData folders = child((FolderTreeData) svc.getFolderTree(ROOT), ALL);
		assertEquals(Arrays.asList("Rack"), names(folders));
		// Counts the all-arrays folder and Rack.
		assertEquals(2, svc.getAllFolders().size());
		assertEquals(1, svc.getPerspectives().size());

		ArrayInfo info = svc.getArrayInfo(id);
		assertTrue(info.isOnline());
		assertTrue(info.isPasswordValid());
		assertEquals("Servlet-Array-1", info.getName());
		assertEquals(StorageSystemStatus.optimal, info.getStatus());
		assertFalse(info.getPremiumFeatures().isEmpty());

		// After the move, the array is the first child of Rack.
		svc.move(UUID_A, id, rack.getId());
		assertEquals(id, svc.getChildData(rack.getId()).get(0).getId());
		svc.changeDevicePassword(UUID_A, id, "pw9");
		// The new password shows up in the stored meta-data.
		assertEquals("pw9", svc.getAllDevices().get(0).getMetaData().getPasswd());
	}
}
