/*
 * Tests the legacy platform through the device manager against a simulated array. Each test writes
 * a simulator file and can rewrite it, appending extra lines or changing the password, drive 2's
 * status, the online flag or the controller addresses. After a rewrite, a test sleeps or polls
 * until the simulator and the manager's monitoring have noticed the change. mark and await find
 * the events a device posted after a given point. The tests cover hardware data, MEL decoding,
 * event generation, saved configuration, snapshot images (PITs), async mirroring, passwords and
 * address changes.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dalritra.devicemgt.CopyServicesService2;

import com.dalritra.devicemgt.HardwareManagementService;
import com.dalritra.devicemgt.SaveConfigService;
import com.dalritra.devicemgt.StorageDevice;
import com.dalritra.devicemgt.StorageDeviceManager;
import com.dalritra.devicemgt.events.ManagedObjectUpdateEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.PasswordChangeEvent;
import com.dalritra.devicemgt.events.StorageSystemStatusChangeEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.events.UrlChangeEvent;
import com.dalritra.devicemgt.model.AmgIncompleteMember;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.ArvmAmgState;
import com.dalritra.devicemgt.model.AsyncMirrorGroup;
import com.dalritra.devicemgt.model.Controller;
import com.dalritra.devicemgt.model.FanStatus;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgt.model.MelEvent;
import com.dalritra.devicemgt.model.PasswordStatus;
import com.dalritra.devicemgt.model.Pit;
import com.dalritra.devicemgt.model.PitFullPolicy;
import com.dalritra.devicemgt.model.PitGroup;
import com.dalritra.devicemgt.model.PitViewMode;
import com.dalritra.devicemgt.model.PremiumFeatureType;
import com.dalritra.devicemgt.model.RemoteArrayData;
import com.dalritra.devicemgt.model.StorageSystemStatus;
import com.dalritra.devicemgt.model.Volume;

import devmgr.versioned.symbol.sim.ArraySimulator;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The legacy platform as the web server starts it (StorageDeviceManager with platform.list=legacy)
 * against one array of the in-process array simulator: controllers 127.0.9.1 and 127.0.9.2.
 */
public class LegacyStorageDeviceTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final Logger LOG = Logger.getLogger("com.dalritra.devicemgt.test");
	private static final String WWN = "600A0B8000AABBCC00000000534D0091";

	private File dir;
	private File simFile;
	private ArraySimulator sim;
	private StorageDeviceManager mgr;
	/** Lines written after the array's usual ones */
	private String extra = "";

	@BeforeClass
	public static void derbyHome() throws Exception {
		// Set before the first database connection, so all tests of the class share one database
		// in the temporary folder.
		System.setProperty("derby.system.home", tmp.newFolder("db").getAbsolutePath());
	}

	@Before
	public void setUp() throws Exception {
		dir = tmp.newFolder();
		simFile = new File(dir, "legacy.sim");
		// The array is running before the manager starts.
		writeSim("pw", "optimal", true);
		sim = ArraySimulator.start(simFile);
		Properties props = new Properties();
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

	private void writeSim(String password, String drive2Status, boolean online) throws Exception {
		writeSim(password, drive2Status, online, "127.0.9.1, 127.0.9.2");
	}

	private void writeSim(String password, String drive2Status, boolean online, String controllers) throws Exception {
		FileWriter w = new FileWriter(simFile);
		// Drive 3 is a hot spare outside the group. The lines in extra come last.
		w.write("arrays = a\na.name = Legacy-1\na.wwn = " + WWN + "\na.password = " + password + "\n"
			+ "a.firmware = 7.77\na.model = 2660\na.online = " + online + "\n"
			+ "a.controllers = " + controllers + "\na.trays = 1\na.features = 3\n"
			+ "a.drive.1 = tray=0 slot=1 size=600 type=sas status=optimal group=g1\n"
			+ "a.drive.2 = tray=0 slot=2 size=600 type=sas status=" + drive2Status + " group=g1\n"
			+ "a.drive.3 = tray=0 slot=3 size=600 type=sas status=optimal spare=true\n"
			+ "a.group.g1 = name=Data raid=1\na.volume.1 = name=v1 group=g1 size=100\n" + extra);
		w.close();
	}

	private StorageDevice add(String url, String password) throws Exception {
		ArrayMetaData data = new ArrayMetaData();
		data.addUrl(url);
		data.setPasswd(password);
		return mgr.addDevice(data, false);
	}

	/** @return the sequence number of the device's newest event */
	private static long mark(StorageDevice dev) {
		List<ModelEvent> events = dev.getModelEvents(-1);
		// -1 when the device has no event, so await then looks at all of its events.
		return events.isEmpty() ? -1 : events.get(events.size() - 1).getSequenceNumber();
	}

	/** Waits up to seconds for the first event of the type the device posted after mark. */
	private static <E extends ModelEvent> E await(StorageDevice dev, long mark, Class<E> type, int seconds) throws Exception {
		// Polls every 100 ms, seconds × 10 times. Events of other types are skipped, and the first
		// match after mark is returned.
		for (int i = 0; i < seconds * 10; i++) {
			for (ModelEvent e : dev.getModelEvents(mark)) {
				if (type.isInstance(e))
					return type.cast(e);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " within " + seconds + " s");
	}

	@Test
	public void addedArrayShowsItsHardware() throws Exception {
		// The device is added through the second controller, yet both controllers are listed, with
		// slot 0 first.
		StorageDevice dev = add("127.0.9.2", "pw");
		HardwareManagementService hw = dev.getService(HardwareManagementService.class);
		assertEquals("Legacy-1", hw.getName());
		assertEquals(WWN, hw.getWwn());
		assertEquals(StorageSystemStatus.optimal, hw.getStatus());
		assertEquals("2660", hw.getModel());
		// Firmware 7.77 from the file is shown with two-digit fields, as 07.77.
		assertEquals("07.77", hw.getIdBundle().getFirmware());
		List<Controller> controllers = hw.getControllers();
		assertEquals(2, controllers.size());
		assertEquals(0, controllers.get(0).getSlot());
		assertEquals("127.0.9.2", controllers.get(1).getIp()[0]);
		assertEquals(3, hw.getDrives().size());
		assertEquals(1, hw.getTrays().size());
		assertEquals(Arrays.asList(PremiumFeatureType.storagePartitioning), hw.getSupportedFeatures());
		assertTrue(dev.getService(com.dalritra.devicemgt.PremiumFeatureService.class).isPartitioningEnabled());
	}

	@Test
	public void failedDriveRaisesNeedsAttentionAndACriticalMelEvent() throws Exception {
		StorageDevice dev = add("127.0.9.1", "pw");
		HardwareManagementService hw = dev.getService(HardwareManagementService.class);
		// Taken before the rewrite, so only events caused by the change count.
		long mark = mark(dev);
		extra = "a.failed = fan:0:1\n";
		// Drive 2 fails and a fan line is added. The change reaches the device only after the
		// simulator re-reads the file and the manager polls again, hence the 20 s wait.
		writeSim("pw", "failed", true);
		StorageSystemStatusChangeEvent e = await(dev, mark, StorageSystemStatusChangeEvent.class, 20);
		assertEquals(StorageSystemStatus.needsAttn, e.getNewStatus());
		assertEquals(StorageSystemStatus.needsAttn, hw.getStatus());
		List<MelEvent> critical = hw.getCriticalMelEvents(-1, 10, true, Locale.US);
		// Exactly one critical entry is expected, the failed drive. Its description and priority
		// are decoded with US texts.
		assertEquals(1, critical.size());
		assertEquals("Drive failed", critical.get(0).getDescription());
		assertEquals("Critical", critical.get(0).getPriority());
		// After the extra line, the first fan reads optimal and the second failed.
		assertEquals(FanStatus.optimal, hw.getFans().get(0).getStatus());
		assertEquals(FanStatus.failed, hw.getFans().get(1).getStatus());
	}

	@Test
	public void mappingAVolumeToAHostPostsEventsAndIsInTheSavedConfiguration() throws Exception {
		extra = "a.volume.2 = name=v2 group=g1 size=50\na.hostgroup.g = name=G1\na.mapping.2 = volume=2 lun=1 group=g\n"
				+ "a.host.1 = name=h1 type=Linux group=g port=2100001B32A1B2C3\n";
		writeSim("pw", "optimal", true);
		// The wait gives the simulator time to re-read the file before the device is added, so
		// these objects exist when the device is added.
		Thread.sleep(1500);
		StorageDevice dev = add("127.0.9.1", "pw");
		long mark = mark(dev);
		extra += "a.mapping.1 = volume=1 lun=3 host=1\n";
		writeSim("pw", "optimal", true);
		await(dev, mark, ManagedObjectUpdateEvent.class, 20);
		// The first update event has arrived; the short sleep lets the second update from the same
		// change be posted too.
		Thread.sleep(200);
		List<ManagedObjectType> types = new ArrayList<ManagedObjectType>();
		List<String> hostFields = null;
		for (ModelEvent e : dev.getModelEvents(mark)) {
			if (e instanceof ManagedObjectUpdateEvent) {
				ManagedObjectUpdateEvent u = (ManagedObjectUpdateEvent) e;
				types.add(u.getType());
				if (u.getType() == ManagedObjectType.host)
					hostFields = u.getUpdatedFields().values().iterator().next();
			}
		}
		// The host update comes before the LUN mapping update, and the only changed host field is
		// hasLunMapping.
		assertEquals(Arrays.asList(ManagedObjectType.host, ManagedObjectType.lunmapping), types);
		assertEquals(Arrays.asList("hasLunMapping"), hostFields);

		dev.getService(SaveConfigService.class).saveConfig();
		// The configuration is saved under savedconfig in the data directory, as exactly one file.
		File[] saved = new File(dir, "savedconfig").listFiles();
		assertEquals(1, saved.length);
		String text = new String(Files.readAllBytes(saved[0].toPath()), "UTF-8");
		// The script lists LUN mappings before topology. A mapping to a host names the host; a
		// mapping to a group names the host group.
		assertTrue(text, text.contains("// LUN mappings\nset volume [\"v1\"] logicalUnitNumber=3 host=\"h1\";\n"
				+ "set volume [\"v2\"] logicalUnitNumber=1 hostGroup=\"G1\";\n// Topology\ncreate hostGroup userLabel=\"G1\";\n"
				+ "create host userLabel=\"h1\" hostType=\"Linux\" hostGroup=\"G1\" hostPorts=(fc:2100001B32A1B2C3);\n"));
	}

	@Test
	public void pitGroupImagesAndViewCreatedRenamedAndDeleted() throws Exception {
		extra = "a.firmware = 0.83\na.features = 3, 1\n";
		writeSim("pw", "optimal", true);
		Thread.sleep(1500);
		CopyServicesService2 copy = add("127.0.9.1", "pw").getService(CopyServicesService2.class);
		// Takes the first volume of the first candidate entry.
		Volume v1 = copy.getArvmVolumeCandidates(false, 0).values().iterator().next().get(0);
		String groupId = copy.addPitGroup(v1, "pg1", 20, 1, 2, PitFullPolicy.purgepit, null);
		PitGroup group = copy.getPitGroups(v1, true).get(0);
		assertEquals(groupId, group.getId());
		// A second group with the same name must fail.
		try {
			copy.addPitGroup(v1, "pg1", 20, 1, 2, PitFullPolicy.purgepit, null);
			fail("name in use");
		} catch (SanModelException expected) {
		}
		copy.addPit(group);
		copy.addPit(group);
		String third = copy.addPit(group);
		// at most two images: the oldest went
		List<Pit> pits = copy.getPits();
		// Sequence numbers 2 and 3 remain; image 1 was removed when the third image was added, and
		// the newest is last.
		assertEquals(Arrays.asList(2L, 3L), Arrays.asList(pits.get(0).getSeqNumber(), pits.get(1).getSeqNumber()));
		assertEquals(third, pits.get(1).getId());
		String viewId = copy.addPitView("view1", 0, groupId, PitViewMode.readOnly, 3, null, null);
		assertEquals(viewId, copy.getPitViews(v1, true).get(0).getId());
		copy.renamePitGroup(group, "pg2");
		assertEquals("pg2", copy.getPitGroups().get(0).getName());
		// Deleting the group also removes its images and its view.
		copy.deletePitGroup(group);
		assertTrue(copy.getPits().isEmpty());
		assertTrue(copy.getPitViews().isEmpty());
		assertTrue(copy.getPitGroups().isEmpty());
	}

	@Test
	public void mirrorGroupWithAMemberIsSuspendedAndDeleted() throws Exception {
		extra = "a.firmware = 0.83\na.features = 3, 5\n";
		writeSim("pw", "optimal", true);
		Thread.sleep(1500);
		CopyServicesService2 copy = add("127.0.9.1", "pw").getService(CopyServicesService2.class);
		Volume v1 = copy.getArvmVolumeCandidates(false, 0).values().iterator().next().get(0);
		// Async mirroring is activated before a mirror group is created.
		copy.activateFibreChannelCheckPointBasedAsyncMirroring();
		assertTrue(copy.isArvmActive());
		RemoteArrayData remote = new RemoteArrayData();
		remote.setWwn("600A0B8000AABBCC00000000534D0092");
		copy.createAsyncMirrorGroup(remote, "Fibre", "Fibre", 10, 600, 20, 80, false, "amg1");
		AsyncMirrorGroup group = copy.getAmgsLite(true).get(0);
		// The primary member first shows up as an incomplete member until a secondary volume is
		// added for it.
		copy.addAsyncMirrorGroupPrimaryMember(group, null, v1, remote, 0, false);
		AmgIncompleteMember incomplete = copy.getAmgIncompleteMembersLite(group, true).get(0);
		copy.addAsyncMirrorGroupSecondaryMember(incomplete, null, new Volume("remote-v1"), false, false);
		assertEquals("remote-v1", copy.getAmgMembersLite(group, true).get(0).getRemoteVolumeWwn());
		// Once a member, v1 is no longer a mirroring candidate.
		assertTrue(copy.getArvmVolumeCandidates(false, 0).values().iterator().next().isEmpty());
		copy.suspendAsyncMirrorGroup(group);
		assertEquals(ArvmAmgState.suspended, copy.getAmgsLite(true).get(0).getGroupState());
		try {
			// Deleting with false is refused while the group has a member; the call with true
			// below deletes it.
			copy.deleteAsyncMirrorGroup(group, false);
			fail("group has a member");
		} catch (SanModelException expected) {
		}
		copy.deleteAsyncMirrorGroup(group, true);
		assertTrue(copy.getAmgsLite(true).isEmpty());
		// Deactivation follows once no mirror group is left.
		copy.deactivateFibreChannelCheckPointBasedAsyncMirroring();
		assertFalse(copy.isArvmActive());
	}

	@Test
	public void wrongPasswordIsReportedAndChangedPasswordVerified() throws Exception {
		StorageDevice dev = add("127.0.9.1", "wrong");
		// The stored password is wrong, so verification fails and the status is fail;
		// verifyNewPassword still accepts the array's real password.
		assertFalse(dev.verifyPassword());
		assertEquals(PasswordStatus.fail, dev.getPasswordStatus());
		assertTrue(dev.verifyNewPassword("pw"));

		// the array's password changes; the manager is told the new one
		writeSim("new-pw", "optimal", true);
		// Gives the simulator time to re-read the file before the new password is handed to the
		// manager.
		Thread.sleep(1500);
		long mark = mark(dev);
		// A copy of the device's current data with only the password changed.
		ArrayMetaData changed = new ArrayMetaData(dev.getInfo());
		changed.setPasswd("new-pw");
		dev.changePassword(changed);
		assertTrue(dev.verifyPassword());
		assertEquals(PasswordStatus.set, dev.getPasswordStatus());
		// The change posts a PasswordChangeEvent carrying the new password within 1 s.
		assertEquals("new-pw", await(dev, mark, PasswordChangeEvent.class, 1).getPassword());
	}

	@Test
	public void changedAddressIsUsed() throws Exception {
		StorageDevice dev = add("127.0.9.1", "pw");
		long mark = mark(dev);
		dev.changeUrls(Arrays.asList("127.0.9.2"));
		// The change posts a UrlChangeEvent with the new list within 1 s.
		assertEquals(Arrays.asList("127.0.9.2"), await(dev, mark, UrlChangeEvent.class, 1).getUrls());
		// the old address goes away
		writeSim("pw", "optimal", true, "127.0.9.2");
		Thread.sleep(1500);
		assertTrue(dev.verifyPassword());
		assertEquals("Legacy-1", dev.getService(HardwareManagementService.class).getName());
	}

	@Test
	public void callsFailOverToTheAddressThatAnswers() throws Exception {
		ArrayMetaData data = new ArrayMetaData();
		data.addUrl("127.0.9.9");
		data.addUrl("127.0.9.1");
		data.setPasswd("pw");
		StorageDevice dev = mgr.addDevice(data, false);
		assertTrue(dev.verifyPassword());
		assertEquals("Legacy-1", dev.getService(HardwareManagementService.class).getName());
	}
}
