/*
 * Starts the device manager with the legacy platform against an in-process array simulator driven
 * by a generated file. The test then checks that a restart brings back devices, folders, rules and
 * tags. Each test writes its own simulator file and data directory, starts the simulator before
 * the manager, and stops both afterwards. The simulator file can later be rewritten to take the
 * second array offline. The query helper reads the tag table directly through a JDBC connection,
 * so it checks what was stored rather than what the manager holds in memory.
 */
package com.dalritra.devicemgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalritra.devicemgt.db.SimpleConnectionFactory;
import com.dalritra.devicemgt.metadata.TagManager;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.Folder;
import com.dalritra.devicemgt.model.Rule;
import com.dalritra.discovery.DiscoveryPortScanner;

import devmgr.versioned.symbol.sim.ArraySimulator;

import java.io.File;
import java.io.FileWriter;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The manager as the web server starts it: legacy platform, array data file in a temporary working
 * directory, Derby perspective index, and two arrays of the in-process array simulator on
 * 127.0.7.1/127.0.7.2 (one array, two controllers) and 127.0.7.3.
 */
public class StorageDeviceManagerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final Logger LOG = Logger.getLogger("com.dalritra.devicemgt.test");
	private static final String ALL = StorageDeviceManager.ALL_ARRAYS_FOLDER_ID;

	private File simFile;
	private ArraySimulator sim;
	private Properties props;
	private StorageDeviceManager mgr;

	@BeforeClass
	public static void derbyHome() throws Exception {
		// Set before the first database connection, so the database lives in the temporary folder;
		// all tests of the class share it.
		System.setProperty("derby.system.home", tmp.newFolder("db").getAbsolutePath());
	}

	@Before
	public void setUp() throws Exception {
		// Each test gets a fresh data directory, though the database home stays the same.
		File dir = tmp.newFolder();
		simFile = new File(dir, "test.sim");
		// Written and started before init, so both arrays answer when the manager starts.
		writeSim(true);
		sim = ArraySimulator.start(simFile);
		props = new Properties();
		props.put("platform.list", "legacy");
		props.put("legacy.platformclass", "com.dalritra.devicemgtimpl.platforms.legacy.LegacyPlatform");
		props.put("devicemgt.arraydata.dir", dir.getAbsolutePath());
		StorageDeviceManager.init(props, LOG);
		mgr = StorageDeviceManager.getInstance();
	}

	@After
	public void tearDown() {
		// The manager is stopped before the simulator.
		StorageDeviceManager.deinit();
		sim.stop();
	}

	private void writeSim(boolean secondOnline) throws Exception {
		FileWriter w = new FileWriter(simFile);
		w.write("arrays = t1, t2\n");
		w.write(array("t1", "Test-Array-1", "600A0B8000AABBCC00000000534D0071", "127.0.7.1, 127.0.7.2", true));
		w.write(array("t2", "Test-Array-2", "600A0B8000AABBCC00000000534D0072", "127.0.7.3", secondOnline));
		w.close();
	}

	/**
	 * Builds the property lines of one array. An array written with online false refuses
	 * connections once the simulator has re-read the file.
	 */
	private static String array(String id, String name, String wwn, String controllers, boolean online) {
		return id + ".name = " + name + "\n" + id + ".wwn = " + wwn + "\n" + id + ".password = pw\n"
			+ id + ".firmware = 7.77\n" + id + ".model = 2660\n" + id + ".online = " + online + "\n"
			+ id + ".controllers = " + controllers + "\n" + id + ".trays = 1\n" + id + ".features = 3\n"
			+ id + ".drive.1 = tray=0 slot=1 size=600 type=sas status=optimal group=g1\n"
			+ id + ".group.g1 = name=Data raid=5\n" + id + ".volume.1 = name=v1 group=g1 size=100\n";
	}

	private static ArrayMetaData data(String url, String... tag) {
		ArrayMetaData data = new ArrayMetaData();
		data.addUrl(url);
		data.setPasswd("pw");
		// Exactly two arguments form one tag key and value; with no argument the data has no tags.
		if (tag.length == 2) {
			data.setAllTags(Collections.singletonMap(tag[0], tag[1]));
		}
		return data;
	}

	private static boolean listening(String ip) {
		try {
			// Listening means a TCP connection on the management port was accepted.
			new Socket(ip, DiscoveryPortScanner.PORT).close();
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/** The array ids with the tag, read as QueryData reads them. */
	private static List<String> query(String key, String value) throws Exception {
		List<String> ret = new ArrayList<String>();
		Connection con = new SimpleConnectionFactory(LOG).getConnection();
		PreparedStatement stm = con.prepareStatement("SELECT arrayId FROM storage_arrays_metadata WHERE arrayKey = ? AND arrayValue = ?");
		stm.setString(1, key);
		stm.setString(2, value);
		ResultSet rs = stm.executeQuery();
		while (rs.next()) {
			ret.add(rs.getString(1));
		}
		con.close();
		return ret;
	}

	@Test
	public void restartRestoresArraysPerspectivesAndTags() throws Exception {
		StorageDevice a = mgr.addDevice(data("127.0.7.1", "site", "east"), false);
		StorageDevice b = mgr.addDevice(data("127.0.7.3", "site", "west"), false);
		Folder p = mgr.addFolder(StorageDeviceManager.ROOT_FOLDER_ID, "By site", Arrays.asList(new Rule("metadata", "site", null)));

		// The manager stops before the second array goes offline, so on restart that array can be
		// known only from what was stored.
		StorageDeviceManager.deinit();
		writeSim(false);
		// the simulator re-reads the file within a second; then the second array refuses connections
		for (int i = 0; i < 50 && listening("127.0.7.3"); i++) {
			Thread.sleep(100);
		}
		// Starts after at most 5 s of polling (50 × 100 ms), whether or not the address has
		// stopped listening.
		StorageDeviceManager.init(props, LOG);
		mgr = StorageDeviceManager.getInstance();

		// Both arrays come back, including the one that now refuses connections.
		assertEquals(2, mgr.listDevice(ALL).size());
		assertEquals("By site", mgr.getFolder(p.getFolderId()).getName());
		assertEquals(Arrays.asList(new Rule("metadata", "site", null)), mgr.getFolderRules(p.getFolderId()));
		// The tag values of both arrays are restored, in the order east, west.
		assertEquals(Arrays.asList("east", "west"), TagManager.instance().getTagSets().get("site"));
		assertEquals(Arrays.asList(b.getId()), query("site", "west"));
		StorageDevice a2 = mgr.getDevice(a.getId());
		// The first array may take a while to reconnect after restart; the wait is up to 10 s (100
		// × 100 ms).
		for (int i = 0; i < 100 && !a2.isOnline(); i++) {
			Thread.sleep(100);
		}
		assertTrue(a2.isOnline());
		StorageDevice b2 = mgr.getDevice(b.getId());
		assertFalse(b2.isOnline());
		// The name is expected while the array refuses connections, so it must come from what the
		// manager kept.
		assertEquals("Test-Array-2", b2.getName());
	}
}
