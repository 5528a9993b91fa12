/*
 * Part of the array simulator, a stand-in for the storage-array controller protocol (not the real
 * library), written from the project's callers.
 */
package devmgr.versioned.symbol.sim;

import devmgr.versioned.symbol.AMG;
import devmgr.versioned.symbol.AMGMember;
import devmgr.versioned.symbol.AbstractRef;
import devmgr.versioned.symbol.AccessibleController;
import devmgr.versioned.symbol.ChangeQueryDescriptor;
import devmgr.versioned.symbol.ChangeState;
import devmgr.versioned.symbol.Cluster;
import devmgr.versioned.symbol.ComponentType;
import devmgr.versioned.symbol.Controller;
import devmgr.versioned.symbol.ControllerDescriptor;
import devmgr.versioned.symbol.ControllerRef;
import devmgr.versioned.symbol.CounterGroup;
import devmgr.versioned.symbol.CumulativeStatisticsBundle;
import devmgr.versioned.symbol.CumulativeStatisticsBundleReturned;
import devmgr.versioned.symbol.CumulativeStatisticsDescriptor;
import devmgr.versioned.symbol.DiscoveryResponse;
import devmgr.versioned.symbol.Drive;
import devmgr.versioned.symbol.DriveCounterGroup;
import devmgr.versioned.symbol.DriveRef;
import devmgr.versioned.symbol.FeatureState;
import devmgr.versioned.symbol.HardwareComponent;
import devmgr.versioned.symbol.Host;
import devmgr.versioned.symbol.HostPort;
import devmgr.versioned.symbol.Location;
import devmgr.versioned.symbol.LunMapping;
import devmgr.versioned.symbol.MelEntry;
import devmgr.versioned.symbol.MelEntryList;
import devmgr.versioned.symbol.MelEventPriority;
import devmgr.versioned.symbol.ObjectBundle;
import devmgr.versioned.symbol.PIT;
import devmgr.versioned.symbol.PITGroup;
import devmgr.versioned.symbol.PITView;
import devmgr.versioned.symbol.PhysicalDriveType;
import devmgr.versioned.symbol.PhysicalDriveTypeData;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.SAData;
import devmgr.versioned.symbol.SAIdentifier;
import devmgr.versioned.symbol.SataDriveAttributes;
import devmgr.versioned.symbol.StorageArray;
import devmgr.versioned.symbol.Tray;
import devmgr.versioned.symbol.TrayRef;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.UserAssignedLabel;
import devmgr.versioned.symbol.Volume;
import devmgr.versioned.symbol.VolumeCounterGroup;
import devmgr.versioned.symbol.VolumeGroup;
import devmgr.versioned.symbol.VolumeGroupRef;
import devmgr.versioned.symbol.VolumeRef;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * One simulated array: its settings from the simulator file plus the state the array keeps
 * itself (configuration generation, MEL, statistics base time). Builds every answer from that
 * state; an object graph is built fresh on each call.
 */
class SimArray
{
	/** MEL event type of the entry the array logs when a drive fails. */
	static final int EVENT_DRIVE_FAILED = 0x2001;
	static final int PRIORITY_CRITICAL = 0;
	static final int PRIORITY_INFO = 1;
	/** Component type of a drive in MEL entries. */
	static final int COMPONENT_DRIVE = 2;

	private static final byte REF_CONTROLLER = 1;
	private static final byte REF_DRIVE = 2;
	private static final byte REF_TRAY = 3;
	private static final byte REF_GROUP = 4;
	private static final byte REF_VOLUME = 5;
	private static final byte REF_FAN = 6;
	private static final byte REF_POWER = 7;
	private static final byte REF_BATTERY = 8;
	private static final byte REF_HOSTBOARD = 9;
	private static final byte REF_HOST = 10;
	private static final byte REF_CLUSTER = 11;
	private static final byte REF_MAPPING = 12;
	private static final byte REF_PITGROUP = 13;
	private static final byte REF_PIT = 14;
	private static final byte REF_PITVIEW = 15;
	private static final byte REF_AMG = 16;
	private static final byte REF_AMG_MEMBER = 17;
	/** Limit of an enabled premium feature the file gives none for. */
	private static final int DEFAULT_FEATURE_LIMIT = 8;
	private static final long GB = 1024L * 1024L * 1024L;

	final String id;
	private String signature = "";
	private String name;
	private byte[] wwn;
	private String password;
	private byte[] firmware;
	private String model;
	private boolean online;
	private List<String> addresses = new ArrayList<String>();
	private int trays;
	private int[] features;
	private int[] featureLimits;
	private String nvsram;
	private int fansPerTray;
	private int powerSuppliesPerTray;
	private Set<String> failedParts;
	private List<String> capabilities;
	private Map<String, String> parameters;
	private Map<String, Map<String, String>> drives = new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> groups = new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> volumes = new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> hostPorts = new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> hostGroups = new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> hosts = new LinkedHashMap<String, Map<String, String>>();
	private Map<String, Map<String, String>> mappings = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * Point-in-time groups, images and views the clients created (the file has none), by key;
	 * attributes like those of the file's lines. They stay while the file changes.
	 */
	private final Map<String, Map<String, String>> pitGroups = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> pits = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, Map<String, String>> pitViews = new LinkedHashMap<String, Map<String, String>>();
	private long lastKey;
	/** Asynchronous mirroring state the clients set, like the point-in-time objects. */
	private boolean asyncMirroringActive;
	private final Map<String, AMG> amgs = new LinkedHashMap<String, AMG>();
	private final Map<String, AMGMember> amgMembers = new LinkedHashMap<String, AMGMember>();

	private long generation;
	private long lastCriticalMelSeq;
	private long melSeq;
	private final List<MelEntry> mel = new ArrayList<MelEntry>();
	private final Set<String> melKeysLogged = new HashSet<String>();
	private long statsBaseTime = now();

	SimArray(String id)
	{
		this.id = id;
	}

	private static long now()
	{
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * Takes the array's settings ({@code <id>.*} keys) from the file. Any change raises the
	 * configuration generation and wakes change-state queries.
	 *
	 * @return true when the settings changed
	 */
	synchronized boolean update(Properties p)
	{
		String prefix = id + ".";
		StringBuilder sig = new StringBuilder();
		for (String key : new TreeSet<String>(p.stringPropertyNames()))
		{
			if (key.startsWith(prefix))
			{
				sig.append(key).append('=').append(p.getProperty(key).trim()).append('\n');
			}
		}
		if (sig.toString().equals(signature))
		{
			return false;
		}
		name = p.getProperty(prefix + "name", id).trim();
		wwn = hexToBytes(required(p, prefix + "wwn"));
		password = p.getProperty(prefix + "password", "").trim();
		String[] fw = p.getProperty(prefix + "firmware", "7.77").trim().split("\\.");
		firmware = new byte[] { (byte) Integer.parseInt(fw[0]), (byte) Integer.parseInt(fw[1]) };
		model = p.getProperty(prefix + "model", "2600").trim();
		online = Boolean.parseBoolean(p.getProperty(prefix + "online", "true").trim());
		addresses = list(required(p, prefix + "controllers"));
		trays = Integer.parseInt(p.getProperty(prefix + "trays", "1").trim());
		List<String> f = list(p.getProperty(prefix + "features", ""));
		features = new int[f.size()];
		featureLimits = new int[f.size()];
		for (int i = 0; i < features.length; i++)
		{
			String[] codeAndLimit = f.get(i).split(":");
			features[i] = Integer.parseInt(codeAndLimit[0].trim());
			featureLimits[i] = codeAndLimit.length > 1 ? Integer.parseInt(codeAndLimit[1].trim())
					: DEFAULT_FEATURE_LIMIT;
		}
		nvsram = p.getProperty(prefix + "nvsram", "N" + model + "-" + fw[0] + fw[1] + "0-001").trim();
		fansPerTray = Integer.parseInt(p.getProperty(prefix + "fans", "2").trim());
		powerSuppliesPerTray = Integer.parseInt(p.getProperty(prefix + "powersupplies", "2").trim());
		failedParts = new HashSet<String>(list(p.getProperty(prefix + "failed", "")));
		capabilities = p.getProperty(prefix + "capabilities") == null ? null
				: list(p.getProperty(prefix + "capabilities"));
		parameters = pairs(p.getProperty(prefix + "parameters", ""));

		Map<String, Map<String, String>> oldDrives = drives;
		drives = items(p, prefix + "drive.");
		groups = items(p, prefix + "group.");
		volumes = items(p, prefix + "volume.");
		hostPorts = items(p, prefix + "hostport.");
		hostGroups = items(p, prefix + "hostgroup.");
		hosts = items(p, prefix + "host.");
		mappings = items(p, prefix + "mapping.");

		// The array logs what the file adds to its MEL, and a critical entry for each drive that
		// has just failed.
		for (Map.Entry<String, Map<String, String>> e : items(p, prefix + "mel.").entrySet())
		{
			if (melKeysLogged.add(e.getKey()))
			{
				Map<String, String> m = e.getValue();
				logEvent(intValue(m.get("type"), 0), intValue(m.get("priority"), PRIORITY_INFO),
						intValue(m.get("component"), 0), intValue(m.get("tray"), 0),
						intValue(m.get("slot"), 0));
			}
		}
		for (Map.Entry<String, Map<String, String>> e : drives.entrySet())
		{
			Map<String, String> old = oldDrives.get(e.getKey());
			if (isFailed(e.getValue()) && (old == null || !isFailed(old)))
			{
				logEvent(EVENT_DRIVE_FAILED, PRIORITY_CRITICAL, COMPONENT_DRIVE,
						intValue(e.getValue().get("tray"), 0), intValue(e.getValue().get("slot"), 0));
			}
		}

		// Set last, so settings that failed to parse are taken again on the next read.
		signature = sig.toString();
		generation++;
		notifyAll();
		return true;
	}

	private void logEvent(int type, int priority, int component, int tray, int slot)
	{
		MelEntry m = new MelEntry();
		m.setSequenceNumber(++melSeq);
		m.setEventType(type);
		m.setComponentType(new ComponentType(component));
		m.setPriority(new MelEventPriority(priority));
		m.setTimeStamp(now());
		m.setLocation(location(tray, slot));
		m.setReportingController(0);
		mel.add(m);
		if (priority == PRIORITY_CRITICAL)
		{
			lastCriticalMelSeq = m.getSequenceNumber();
		}
	}

	synchronized boolean isOnline()
	{
		return online;
	}

	synchronized List<String> getAddresses()
	{
		return new ArrayList<String>(addresses);
	}

	/**
	 * Answers one protocol call.
	 *
	 * @throws IOException when the array is offline: it sends no answer
	 */
	Object answer(Wire.Request r) throws InterruptedException, IOException
	{
		if ("getChangeState".equals(r.op))
		{
			return getChangeState((ChangeQueryDescriptor) r.args[0]);
		}
		synchronized (this)
		{
			checkOnline();
			if ("discoverControllers".equals(r.op))
			{
				return discoverControllers();
			} else if ("bindToController".equals(r.op))
			{
				return bindToController((ControllerDescriptor) r.args[0]);
			} else if ("getSAData".equals(r.op))
			{
				return saData();
			} else if ("getObjectGraph".equals(r.op))
			{
				return objectGraph();
			} else if ("validatePassword".equals(r.op))
			{
				return new ReturnCode(passwordOk(r));
			} else if ("getCumulativeStatisticsBundle".equals(r.op))
			{
				return statistics((CumulativeStatisticsDescriptor) r.args[0]);
			} else if ("resetCumulativeStatistics".equals(r.op))
			{
				int rc = passwordOk(r);
				if (rc == ReturnCode.RETCODE_OK)
				{
					statsBaseTime = now();
				}
				return new ReturnCode(rc);
			} else if ("getMelEntries".equals(r.op))
			{
				return melEntries(((Long) r.args[0]).longValue(), ((Integer) r.args[1]).intValue());
			} else if (r.op.contains("PIT") || r.op.contains("AMG") || r.op.contains("AsyncMirroring"))
			{
				int rc = passwordOk(r);
				if (rc == ReturnCode.RETCODE_OK)
				{
					rc = r.op.contains("PIT") ? changePit(r.op, r.args[0]) : changeMirror(r);
				}
				if (rc == ReturnCode.RETCODE_OK)
				{
					generation++;
					notifyAll();
				}
				return new ReturnCode(rc);
			}
		}
		throw new IllegalArgumentException("Unknown operation " + r.op);
	}

	private int passwordOk(Wire.Request r)
	{
		String given = r.password == null ? "" : r.password;
		return given.equals(password) ? ReturnCode.RETCODE_OK : ReturnCode.RETCODE_BAD_PASSWORD;
	}

	/**
	 * Creates, changes or deletes a point-in-time group, image or view.
	 */
	private int changePit(String op, Object arg)
	{
		boolean create = op.startsWith("create");
		if (op.endsWith("PITGroup") || op.endsWith("PITGroupParams"))
		{
			PITGroup d = (PITGroup) arg;
			String key = create ? "pg" + (lastKey + 1) : keyOf(d.getPitGroupRef().getRefToken(), REF_PITGROUP);
			String volume = create ? keyOf(d.getBaseVolume().getRefToken(), REF_VOLUME) : null;
			String name = UnicodeTranslator.getString(d.getLabel().getValue());
			if (create ? volume == null || !volumes.containsKey(volume) : key == null || !pitGroups.containsKey(key))
			{
				return ReturnCode.RETCODE_INVALID_REF;
			} else if (labelInUse(pitGroups, name, key))
			{
				return ReturnCode.RETCODE_LABEL_IN_USE;
			}
			Map<String, String> g = create ? new LinkedHashMap<String, String>() : pitGroups.get(key);
			if (create)
			{
				g.put("volume", volume);
				pitGroups.put(key, g);
				lastKey++;
			}
			g.put("name", name);
			g.put("percent", String.valueOf(d.getRepositoryPercent()));
			g.put("rollback", String.valueOf(d.getRollbackCount()));
			g.put("max", String.valueOf(d.getMaxPits()));
			g.put("policy", d.getFullPolicy());
		} else if (op.equals("createPIT"))
		{
			String group = keyOf(((AbstractRef) arg).getRefToken(), REF_PITGROUP);
			if (group == null || !pitGroups.containsKey(group))
			{
				return ReturnCode.RETCODE_INVALID_REF;
			}
			List<String> ofGroup = keysWhere(pits, "group", group);
			long seq = ofGroup.isEmpty() ? 1 : Long.parseLong(pits.get(ofGroup.get(ofGroup.size() - 1)).get("seq")) + 1;
			int max = intValue(pitGroups.get(group).get("max"), 0);
			if (max > 0 && ofGroup.size() >= max)
			{
				deletePit(REF_PIT, ofGroup.get(0));
			}
			Map<String, String> m = new LinkedHashMap<String, String>();
			m.put("group", group);
			m.put("seq", String.valueOf(seq));
			m.put("time", String.valueOf(now()));
			pits.put("p" + ++lastKey, m);
		} else if (op.endsWith("PITView") || op.endsWith("PITViewParams"))
		{
			PITView d = (PITView) arg;
			String key = create ? "pv" + (lastKey + 1) : keyOf(d.getViewRef().getRefToken(), REF_PITVIEW);
			String pit = create ? keyOf(d.getBasePIT().getRefToken(), REF_PIT) : null;
			String name = UnicodeTranslator.getString(d.getLabel().getValue());
			if (create ? pit == null || !pits.containsKey(pit) : key == null || !pitViews.containsKey(key))
			{
				return ReturnCode.RETCODE_INVALID_REF;
			} else if (labelInUse(pitViews, name, key))
			{
				return ReturnCode.RETCODE_LABEL_IN_USE;
			}
			Map<String, String> v = create ? new LinkedHashMap<String, String>() : pitViews.get(key);
			if (create)
			{
				v.put("pit", pit);
				pitViews.put(key, v);
				lastKey++;
			}
			v.put("name", name);
			v.put("mode", d.getAccessMode());
			v.put("type", String.valueOf(d.getAccessType()));
		} else
		{
			byte[] t = ((AbstractRef) arg).getRefToken();
			for (byte kind : new byte[] { REF_PITGROUP, REF_PIT, REF_PITVIEW })
			{
				String key = keyOf(t, kind);
				if (key != null && deletePit(kind, key))
				{
					return ReturnCode.RETCODE_OK;
				}
			}
			return ReturnCode.RETCODE_INVALID_REF;
		}
		return ReturnCode.RETCODE_OK;
	}

	/**
	 * Activates or deactivates mirroring, or creates, changes or deletes a mirror group or member.
	 * The mirror groups are kept by value, so a descriptor is copied field by field.
	 */
	private int changeMirror(Wire.Request r)
	{
		if (r.op.equals("setAsyncMirroring"))
		{
			boolean active = ((Boolean) r.args[0]).booleanValue();
			if (!active && !amgs.isEmpty())
			{
				return ReturnCode.RETCODE_NOT_ALLOWED;
			}
			asyncMirroringActive = active;
			return ReturnCode.RETCODE_OK;
		} else if (r.op.equals("createAMG"))
		{
			AMG d = (AMG) r.args[0];
			String name = UnicodeTranslator.getString(d.getLabel().getValue());
			for (AMG g : amgs.values())
			{
				if (UnicodeTranslator.getString(g.getLabel().getValue()).equals(name))
				{
					return ReturnCode.RETCODE_LABEL_IN_USE;
				}
			}
			if (!asyncMirroringActive)
			{
				return ReturnCode.RETCODE_NOT_ALLOWED;
			}
			String key = "amg" + ++lastKey;
			AMG g = new AMG();
			g.setAmgRef(ref(new AbstractRef(), REF_AMG, key));
			g.setLabel(label(name));
			g.setRemoteArrayWwn(d.getRemoteArrayWwn());
			g.setRemoteArrayName(d.getRemoteArrayName());
			g.setConnectionType(d.getConnectionType());
			g.setLocalRole(1);
			g.setSyncActivity(1);
			g.setGroupState(2);
			g.setLastRecoveryPoint(now());
			g.setSyncIntervalMinutes(d.getSyncIntervalMinutes());
			g.setRecoveryPointAlertMinutes(d.getRecoveryPointAlertMinutes());
			g.setRepositoryPercent(d.getRepositoryPercent());
			g.setRepositoryWarnPercent(d.getRepositoryWarnPercent());
			amgs.put(key, g);
			return ReturnCode.RETCODE_OK;
		} else if (r.op.equals("changeAMG"))
		{
			String key = keyOf(((AbstractRef) r.args[0]).getRefToken(), REF_AMG);
			AMG g = key == null ? null : amgs.get(key);
			String action = (String) r.args[1];
			if (g == null)
			{
				return ReturnCode.RETCODE_INVALID_REF;
			} else if (action.equals("delete"))
			{
				for (AMGMember m : amgMembers.values())
				{
					if (Arrays.equals(m.getAmgRef().getRefToken(), g.getAmgRef().getRefToken()))
					{
						return ReturnCode.RETCODE_NOT_ALLOWED;
					}
				}
				amgs.remove(key);
			} else if (action.equals("suspend"))
			{
				g.setSyncActivity(3);
			} else if (action.equals("resume"))
			{
				g.setSyncActivity(1);
			} else if (action.equals("synchronize"))
			{
				// a synchronization completes at once
				if (g.getSyncActivity() == 3)
				{
					return ReturnCode.RETCODE_NOT_ALLOWED;
				}
				g.setLastRecoveryPoint(now());
			} else if (action.equals("reverseRole"))
			{
				g.setLocalRole(g.getLocalRole() == 1 ? 2 : 1);
			} else
			{
				throw new IllegalArgumentException("Unknown action " + action);
			}
			return ReturnCode.RETCODE_OK;
		} else if (r.op.equals("addAMGMember"))
		{
			AMGMember d = (AMGMember) r.args[0];
			String group = keyOf(d.getAmgRef().getRefToken(), REF_AMG);
			String volume = keyOf(d.getLocalVolume().getRefToken(), REF_VOLUME);
			if (group == null || !amgs.containsKey(group) || volume == null || !volumes.containsKey(volume))
			{
				return ReturnCode.RETCODE_INVALID_REF;
			}
			for (AMGMember m : amgMembers.values())
			{
				if (Arrays.equals(m.getLocalVolume().getRefToken(), d.getLocalVolume().getRefToken()))
				{
					return ReturnCode.RETCODE_NOT_ALLOWED;
				}
			}
			String key = "m" + ++lastKey;
			AMGMember m = new AMGMember();
			m.setMemberRef(ref(new AbstractRef(), REF_AMG_MEMBER, key));
			m.setAmgRef(d.getAmgRef());
			m.setLocalVolume(d.getLocalVolume());
			m.setRemoteVolumeId(d.getRemoteVolumeId());
			m.setRepositoryCapacity(intValue(volumes.get(volume).get("size"), 100) * GB
					* amgs.get(group).getRepositoryPercent() / 100);
			amgMembers.put(key, m);
			return ReturnCode.RETCODE_OK;
		}
		AMGMember d = r.args[0] instanceof AMGMember ? (AMGMember) r.args[0] : null;
		String key = keyOf((d == null ? (AbstractRef) r.args[0] : d.getMemberRef()).getRefToken(), REF_AMG_MEMBER);
		if (key == null || !amgMembers.containsKey(key))
		{
			return ReturnCode.RETCODE_INVALID_REF;
		} else if (d == null)
		{
			amgMembers.remove(key);
		} else if (amgMembers.get(key).getRemoteVolumeId() != null)
		{
			return ReturnCode.RETCODE_NOT_ALLOWED;
		} else
		{
			amgMembers.get(key).setRemoteVolumeId(d.getRemoteVolumeId());
		}
		return ReturnCode.RETCODE_OK;
	}

	private static boolean labelInUse(Map<String, Map<String, String>> objects, String name, String exceptKey)
	{
		for (Map.Entry<String, Map<String, String>> e : objects.entrySet())
		{
			if (!e.getKey().equals(exceptKey) && e.getValue().get("name").equals(name))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return the keys of the objects whose attribute is value, in creation order
	 */
	private static List<String> keysWhere(Map<String, Map<String, String>> objects, String attribute, String value)
	{
		List<String> ret = new ArrayList<String>();
		for (Map.Entry<String, Map<String, String>> e : objects.entrySet())
		{
			if (value.equals(e.getValue().get(attribute)))
			{
				ret.add(e.getKey());
			}
		}
		return ret;
	}

	/**
	 * Deletes a group with its images, an image with its views, or a view.
	 *
	 * @return false when there is no such object
	 */
	private boolean deletePit(byte kind, String key)
	{
		Map<String, Map<String, String>> from = kind == REF_PITGROUP ? pitGroups : kind == REF_PIT ? pits : pitViews;
		if (from.remove(key) == null)
		{
			return false;
		}
		if (kind == REF_PITGROUP)
		{
			for (String pit : keysWhere(pits, "group", key))
			{
				deletePit(REF_PIT, pit);
			}
		} else if (kind == REF_PIT)
		{
			for (String view : keysWhere(pitViews, "pit", key))
			{
				pitViews.remove(view);
			}
		}
		return true;
	}

	/**
	 * Waits up to maxWait seconds while the state equals the last known one.
	 */
	synchronized ChangeState getChangeState(ChangeQueryDescriptor cqd)
			throws InterruptedException, IOException
	{
		ChangeState known = cqd.getLastKnown();
		long deadline = System.currentTimeMillis() + cqd.getMaxWait() * 1000L;
		while (known != null && online && known.getConfigGeneration() == generation
				&& known.getLastCriticalMelSeqNumber() == lastCriticalMelSeq)
		{
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
			{
				break;
			}
			wait(left);
		}
		checkOnline();
		ChangeState ret = new ChangeState();
		ret.setConfigGeneration(generation);
		ret.setLastCriticalMelSeqNumber(lastCriticalMelSeq);
		return ret;
	}

	private void checkOnline() throws IOException
	{
		if (!online)
		{
			throw new IOException("Array " + id + " is offline");
		}
	}

	/**
	 * Wakes the change-state queries, e.g. when the array stops listening.
	 */
	synchronized void wakeWaiters()
	{
		notifyAll();
	}

	private DiscoveryResponse discoverControllers()
	{
		AccessibleController[] list = new AccessibleController[addresses.size()];
		for (int slot = 0; slot < list.length; slot++)
		{
			AccessibleController c = new AccessibleController();
			c.setSaId(saId());
			c.setThisController(ref(new ControllerRef(), REF_CONTROLLER, String.valueOf(slot)));
			c.setSlot(slot);
			list[slot] = c;
		}
		DiscoveryResponse ret = new DiscoveryResponse();
		ret.setControllers(list);
		ret.setResponseFromAgent(false);
		return ret;
	}

	private ReturnCode bindToController(ControllerDescriptor desc)
	{
		boolean ours = desc.getSaId() != null && Arrays.equals(desc.getSaId().getWorldWideName(), wwn);
		boolean known = false;
		for (int slot = 0; slot < addresses.size(); slot++)
		{
			known |= desc.getControllerRef() != null && Arrays.equals(desc.getControllerRef().getRefToken(),
					token(REF_CONTROLLER, String.valueOf(slot)));
		}
		return new ReturnCode(ours && known ? ReturnCode.RETCODE_OK : ReturnCode.RETCODE_INVALID_CONTROLLER);
	}

	private SAIdentifier saId()
	{
		SAIdentifier ret = new SAIdentifier();
		ret.setWorldWideName(wwn.clone());
		return ret;
	}

	private SAData saData()
	{
		SAData ret = new SAData();
		ret.setSaId(saId());
		ret.setStorageArrayLabel(label(name));
		ret.setFwVersion(firmware.clone());
		ret.setModelName(model);
		ret.setNvsramVersion(nvsram);
		Set<String> caps = new TreeSet<String>();
		if (capabilities != null)
		{
			caps.addAll(capabilities);
		} else
		{
			for (Map<String, String> m : hostPorts.values())
			{
				caps.add(value(m, "type", "fc"));
			}
		}
		ret.setCapabilities(caps.toArray(new String[caps.size()]));
		ret.setCacheBlockSize(intValue(parameters.get("cacheblock"), 32));
		ret.setMediaScanPeriod(intValue(parameters.get("mediascan"), 30));
		ret.setAsyncMirroringActive(asyncMirroringActive);
		boolean attention = !failedParts.isEmpty();
		for (Map<String, String> d : drives.values())
		{
			attention |= isFailed(d);
		}
		ret.setNeedsAttention(attention);
		return ret;
	}

	private ObjectBundle objectGraph()
	{
		ObjectBundle b = new ObjectBundle();
		b.setConfigGeneration(generation);
		StorageArray sa = new StorageArray();
		sa.setSaData(saData());
		sa.setSafeId(saId());
		b.setSa(sa);
		FeatureState[] featureList = new FeatureState[features.length];
		for (int i = 0; i < features.length; i++)
		{
			featureList[i] = new FeatureState();
			featureList[i].setFeatureCode(features[i]);
			featureList[i].setEnabled(true);
			featureList[i].setLimit(featureLimits[i]);
		}
		b.setFeatureState(featureList);

		Controller[] controllers = new Controller[addresses.size()];
		for (int slot = 0; slot < controllers.length; slot++)
		{
			Controller c = new Controller();
			c.setControllerRef(ref(new ControllerRef(), REF_CONTROLLER, String.valueOf(slot)));
			c.setPhysicalLocation(location(0, slot));
			c.setSerialNumber(id.toUpperCase() + "-C" + (char) ('A' + slot));
			c.setIpAddress(addresses.get(slot));
			c.setStatus("optimal");
			List<HostPort> ports = new ArrayList<HostPort>();
			for (Map<String, String> m : hostPorts.values())
			{
				if (intValue(m.get("controller"), 0) == slot)
				{
					HostPort hp = new HostPort();
					hp.setType(value(m, "type", "fc"));
					hp.setAddress(value(m, "address", ""));
					hp.setIpAddress(m.get("ip"));
					ports.add(hp);
				}
			}
			c.setHostPorts(ports.toArray(new HostPort[ports.size()]));
			controllers[slot] = c;
		}
		b.setController(controllers);
		List<HardwareComponent> batteries = new ArrayList<HardwareComponent>();
		List<HardwareComponent> hostBoards = new ArrayList<HardwareComponent>();
		for (int slot = 0; slot < controllers.length; slot++)
		{
			batteries.add(component(REF_BATTERY, "battery", 0, slot, controllers[slot]));
			hostBoards.add(component(REF_HOSTBOARD, "hostboard", 0, slot, controllers[slot]));
		}
		b.setBattery(batteries.toArray(new HardwareComponent[batteries.size()]));
		b.setHostBoard(hostBoards.toArray(new HardwareComponent[hostBoards.size()]));

		Tray[] trayList = new Tray[trays];
		for (int i = 0; i < trays; i++)
		{
			Tray t = new Tray();
			t.setTrayRef(ref(new TrayRef(), REF_TRAY, String.valueOf(i)));
			t.setTrayId(i);
			t.setStatus("optimal");
			trayList[i] = t;
		}
		b.setTray(trayList);
		List<HardwareComponent> fans = new ArrayList<HardwareComponent>();
		List<HardwareComponent> powerSupplies = new ArrayList<HardwareComponent>();
		for (int i = 0; i < trays; i++)
		{
			for (int slot = 0; slot < fansPerTray; slot++)
			{
				fans.add(component(REF_FAN, "fan", i, slot, null));
			}
			for (int slot = 0; slot < powerSuppliesPerTray; slot++)
			{
				powerSupplies.add(component(REF_POWER, "power", i, slot, null));
			}
		}
		b.setFan(fans.toArray(new HardwareComponent[fans.size()]));
		b.setPowerSupply(powerSupplies.toArray(new HardwareComponent[powerSupplies.size()]));

		Set<String> degradedGroups = new HashSet<String>();
		List<Drive> driveList = new ArrayList<Drive>();
		for (Map.Entry<String, Map<String, String>> e : drives.entrySet())
		{
			Map<String, String> m = e.getValue();
			boolean failed = isFailed(m);
			String group = m.get("group");
			if (failed && group != null)
			{
				degradedGroups.add(group);
			}
			Drive d = new Drive();
			d.setDriveRef(ref(new DriveRef(), REF_DRIVE, e.getKey()));
			d.setCurrentVolumeGroupRef(group == null || !groups.containsKey(group) ? null
					: ref(new VolumeGroupRef(), REF_GROUP, group));
			d.setHotSpare(Boolean.parseBoolean(m.get("spare")));
			d.setOffline(failed);
			d.setStatus(failed ? "failed" : "optimal");
			d.setSerialNumber(id.toUpperCase() + "-D" + e.getKey());
			d.setManufacturer("SIMDISK");
			d.setSoftwareVersion("A1B2");
			d.setWorldWideName(objectWwn(REF_DRIVE, e.getKey()));
			boolean sata = "sata".equalsIgnoreCase(m.get("type"));
			d.setPhyDriveType(new PhysicalDriveType(sata ? 3 : 1));
			PhysicalDriveTypeData data = new PhysicalDriveTypeData();
			if (sata)
			{
				SataDriveAttributes attrs = new SataDriveAttributes();
				attrs.setAtaDiskFwRevision("SA01");
				data.setSataDriveAttributes(attrs);
			}
			d.setPhyDriveTypeData(data);
			d.setPhysicalLocation(location(intValue(m.get("tray"), 0), intValue(m.get("slot"), 0)));
			d.setRawCapacity(intValue(m.get("size"), 300) * GB);
			driveList.add(d);
		}
		b.setDrive(driveList.toArray(new Drive[driveList.size()]));

		List<VolumeGroup> groupList = new ArrayList<VolumeGroup>();
		for (Map.Entry<String, Map<String, String>> e : groups.entrySet())
		{
			VolumeGroup g = new VolumeGroup();
			g.setVolumeGroupRef(ref(new VolumeGroupRef(), REF_GROUP, e.getKey()));
			g.setLabel(label(value(e.getValue(), "name", e.getKey())));
			g.setWorldWideName(objectWwn(REF_GROUP, e.getKey()));
			g.setRaidLevel(intValue(e.getValue().get("raid"), 5));
			g.setStatus(degradedGroups.contains(e.getKey()) ? "degraded" : "optimal");
			groupList.add(g);
		}
		b.setVolumeGroup(groupList.toArray(new VolumeGroup[groupList.size()]));

		List<Volume> volumeList = new ArrayList<Volume>();
		for (Map.Entry<String, Map<String, String>> e : volumes.entrySet())
		{
			Map<String, String> m = e.getValue();
			String group = value(m, "group", "");
			Volume v = new Volume();
			v.setVolumeRef(ref(new VolumeRef(), REF_VOLUME, e.getKey()));
			v.setVolumeGroupRef(ref(new VolumeGroupRef(), REF_GROUP, group));
			v.setWorldWideName(objectWwn(REF_VOLUME, e.getKey()));
			v.setLabel(label(value(m, "name", "volume" + e.getKey())));
			v.setCapacity(intValue(m.get("size"), 100) * GB);
			v.setStatus(value(m, "status", degradedGroups.contains(group) ? "degraded" : "optimal"));
			volumeList.add(v);
		}
		b.setVolume(volumeList.toArray(new Volume[volumeList.size()]));

		List<Cluster> clusters = new ArrayList<Cluster>();
		for (Map.Entry<String, Map<String, String>> e : hostGroups.entrySet())
		{
			Cluster c = new Cluster();
			c.setClusterRef(ref(new AbstractRef(), REF_CLUSTER, e.getKey()));
			c.setLabel(label(value(e.getValue(), "name", e.getKey())));
			clusters.add(c);
		}
		b.setCluster(clusters.toArray(new Cluster[clusters.size()]));
		List<Host> hostList = new ArrayList<Host>();
		for (Map.Entry<String, Map<String, String>> e : hosts.entrySet())
		{
			Map<String, String> m = e.getValue();
			Host h = new Host();
			h.setHostRef(ref(new AbstractRef(), REF_HOST, e.getKey()));
			h.setLabel(label(value(m, "name", "host" + e.getKey())));
			h.setHostType(value(m, "type", "Linux"));
			h.setClusterRef(hostGroups.containsKey(m.get("group")) ? ref(new AbstractRef(), REF_CLUSTER, m.get("group"))
					: null);
			List<HostPort> initiators = new ArrayList<HostPort>();
			if (m.get("port") != null)
			{
				HostPort hp = new HostPort();
				hp.setType("fc");
				hp.setAddress(m.get("port"));
				initiators.add(hp);
			}
			h.setInitiators(initiators.toArray(new HostPort[initiators.size()]));
			hostList.add(h);
		}
		b.setHost(hostList.toArray(new Host[hostList.size()]));
		List<LunMapping> mappingList = new ArrayList<LunMapping>();
		for (Map.Entry<String, Map<String, String>> e : mappings.entrySet())
		{
			Map<String, String> m = e.getValue();
			LunMapping lm = new LunMapping();
			lm.setLunMappingRef(ref(new AbstractRef(), REF_MAPPING, e.getKey()));
			lm.setLun(intValue(m.get("lun"), 0));
			lm.setVolumeRef(ref(new VolumeRef(), REF_VOLUME, value(m, "volume", "")));
			lm.setMapRef(m.get("host") != null ? ref(new AbstractRef(), REF_HOST, m.get("host"))
					: ref(new AbstractRef(), REF_CLUSTER, value(m, "group", "")));
			mappingList.add(lm);
		}
		b.setLunMapping(mappingList.toArray(new LunMapping[mappingList.size()]));

		List<PITGroup> pitGroupList = new ArrayList<PITGroup>();
		for (Map.Entry<String, Map<String, String>> e : pitGroups.entrySet())
		{
			Map<String, String> m = e.getValue();
			PITGroup g = new PITGroup();
			g.setPitGroupRef(ref(new AbstractRef(), REF_PITGROUP, e.getKey()));
			g.setLabel(label(m.get("name")));
			g.setBaseVolume(ref(new VolumeRef(), REF_VOLUME, m.get("volume")));
			g.setRepositoryPercent(intValue(m.get("percent"), 0));
			g.setRollbackCount(intValue(m.get("rollback"), 0));
			g.setMaxPits(intValue(m.get("max"), 0));
			g.setFullPolicy(m.get("policy"));
			pitGroupList.add(g);
		}
		b.setPitGroup(pitGroupList.toArray(new PITGroup[pitGroupList.size()]));
		List<PIT> pitList = new ArrayList<PIT>();
		for (Map.Entry<String, Map<String, String>> e : pits.entrySet())
		{
			Map<String, String> m = e.getValue();
			PIT pit = new PIT();
			pit.setPitRef(ref(new AbstractRef(), REF_PIT, e.getKey()));
			pit.setPitGroupRef(ref(new AbstractRef(), REF_PITGROUP, m.get("group")));
			pit.setSequenceNumber(Long.parseLong(m.get("seq")));
			pit.setTimestamp(Long.parseLong(m.get("time")));
			pit.setStatus("optimal");
			pitList.add(pit);
		}
		b.setPit(pitList.toArray(new PIT[pitList.size()]));
		List<PITView> viewList = new ArrayList<PITView>();
		for (Map.Entry<String, Map<String, String>> e : pitViews.entrySet())
		{
			Map<String, String> m = e.getValue();
			PITView v = new PITView();
			v.setViewRef(ref(new AbstractRef(), REF_PITVIEW, e.getKey()));
			v.setLabel(label(m.get("name")));
			v.setBasePIT(ref(new AbstractRef(), REF_PIT, m.get("pit")));
			v.setAccessMode(m.get("mode"));
			v.setAccessType(intValue(m.get("type"), 0));
			viewList.add(v);
		}
		b.setPitView(viewList.toArray(new PITView[viewList.size()]));
		b.setAmg(amgs.values().toArray(new AMG[amgs.size()]));
		b.setAmgMember(amgMembers.values().toArray(new AMGMember[amgMembers.size()]));
		return b;
	}

	/**
	 * A part of a tray (controller null) or of a controller (named in the file's failed line as
	 * kind:tray:slot or kind:controller slot); failed when that line names it.
	 */
	private HardwareComponent component(byte kind, String name, int tray, int slot, Controller controller)
	{
		String key = controller == null ? name + ":" + tray + ":" + slot : name + ":" + slot;
		HardwareComponent c = new HardwareComponent();
		c.setComponentRef(ref(new AbstractRef(), kind, key));
		c.setPhysicalLocation(location(tray, slot));
		c.setParentController(controller == null ? null : controller.getControllerRef());
		c.setStatus(failedParts.contains(key) ? "failed" : "optimal");
		return c;
	}

	/**
	 * Counters grow with the time since the last reset at a rate fixed per object, so they only
	 * rise until the next reset.
	 */
	private CumulativeStatisticsBundleReturned statistics(CumulativeStatisticsDescriptor d)
	{
		CumulativeStatisticsBundleReturned ret = new CumulativeStatisticsBundleReturned();
		AbstractRef ref = d.getObjectRef() == null ? null : d.getObjectRef().getSymbolRef();
		int type = d.getGroupType() == null ? -1 : d.getGroupType().getValue();
		String key = ref == null ? null : keyOf(ref.getRefToken(), type == 0 ? REF_DRIVE : REF_VOLUME);
		boolean found = (type == 0 && key != null && drives.containsKey(key))
				|| (type == 3 && key != null && volumes.containsKey(key));
		if (!found)
		{
			ret.setReturnCode(new ReturnCode(ReturnCode.RETCODE_INVALID_REF));
			return ret;
		}
		long now = now();
		long t = now - statsBaseTime;
		long rate = 1 + (Math.abs(key.hashCode()) % 16);
		long reads = t * rate * 10;
		long writes = t * rate * 5;
		CounterGroup group = new CounterGroup();
		if (type == 0)
		{
			DriveCounterGroup c = new DriveCounterGroup();
			c.setBaseTime(statsBaseTime);
			c.setIdleTime(t / 2);
			c.setOtherOps(t * rate);
			c.setOtherTimeMax(t == 0 ? 0 : 3);
			c.setOtherTimeTotal(t * rate);
			c.setOtherTimeTotalSq(t * rate);
			c.setReadOps(reads);
			c.setReadBytes(reads * 4096);
			c.setReadTimeMax(t == 0 ? 0 : 8);
			c.setReadTimeTotal(reads * 2);
			c.setReadTimeTotalSq(reads * 4);
			c.setWriteOps(writes);
			c.setWriteBytes(writes * 4096);
			c.setWriteTimeMax(t == 0 ? 0 : 12);
			c.setWriteTimeTotal(writes * 3);
			c.setWriteTimeTotalSq(writes * 9);
			c.setRecoveredErrors(t / 3600);
			group.setDrvCounterGroup(c);
		} else
		{
			VolumeCounterGroup c = new VolumeCounterGroup();
			c.setBaseTime(statsBaseTime);
			c.setIdleTime(t / 2);
			c.setOtherOps(t * rate);
			c.setOtherTimeMax(t == 0 ? 0 : 3);
			c.setOtherTimeTotal(t * rate);
			c.setOtherTimeTotalSq(t * rate);
			c.setReadOps(reads);
			c.setReadBytes(reads * 4096);
			c.setReadTimeMax(t == 0 ? 0 : 8);
			c.setReadTimeTotal(reads * 2);
			c.setReadTimeTotalSq(reads * 4);
			c.setReadHitOps(reads / 2);
			c.setReadHitBytes(reads / 2 * 4096);
			c.setReadHitTimeMax(t == 0 ? 0 : 1);
			c.setReadHitTimeTotal(reads / 2);
			c.setReadHitTimeTotalSq(reads / 2);
			c.setWriteOps(writes);
			c.setWriteBytes(writes * 4096);
			c.setWriteTimeMax(t == 0 ? 0 : 12);
			c.setWriteTimeTotal(writes * 3);
			c.setWriteTimeTotalSq(writes * 9);
			c.setWriteHitOps(writes);
			c.setWriteHitBytes(writes * 4096);
			c.setWriteHitTimeMax(t == 0 ? 0 : 1);
			c.setWriteHitTimeTotal(writes);
			c.setWriteHitTimeTotalSq(writes);
			group.setVolCounterGroup(c);
		}
		CumulativeStatisticsBundle bundle = new CumulativeStatisticsBundle();
		bundle.setCounterGroup(new CounterGroup[] { group });
		bundle.setObservationTime(now);
		ret.setStatBundle(bundle);
		ret.setReturnCode(new ReturnCode(ReturnCode.RETCODE_OK));
		return ret;
	}

	/**
	 * @param start first sequence number, -1 = the newest count entries
	 * @param count most entries, -1 = no limit
	 */
	private MelEntryList melEntries(long start, int count)
	{
		List<MelEntry> list = new ArrayList<MelEntry>();
		for (MelEntry m : mel)
		{
			if (start == -1 || m.getSequenceNumber() >= start)
			{
				list.add(m);
			}
		}
		if (count >= 0 && list.size() > count)
		{
			list = start == -1 ? list.subList(list.size() - count, list.size()) : list.subList(0, count);
		}
		MelEntryList ret = new MelEntryList();
		ret.setMelEntry(list.toArray(new MelEntry[list.size()]));
		return ret;
	}

	private static boolean isFailed(Map<String, String> drive)
	{
		return "failed".equalsIgnoreCase(drive.get("status"));
	}

	private Location location(int tray, int slot)
	{
		Location l = new Location();
		l.setTrayRef(ref(new TrayRef(), REF_TRAY, String.valueOf(tray)));
		l.setSlot(slot);
		return l;
	}

	private static UserAssignedLabel label(String s)
	{
		UserAssignedLabel l = new UserAssignedLabel();
		l.setValue(UnicodeTranslator.getLabel(s));
		return l;
	}

	/**
	 * Ref token: kind byte, the array's WWN, the object's key from the file.
	 */
	private byte[] token(byte kind, String key)
	{
		byte[] k = key.getBytes(StandardCharsets.UTF_8);
		byte[] t = new byte[1 + wwn.length + k.length];
		t[0] = kind;
		System.arraycopy(wwn, 0, t, 1, wwn.length);
		System.arraycopy(k, 0, t, 1 + wwn.length, k.length);
		return t;
	}

	/**
	 * @return the file key of the object a token names, or null when it is no token of this
	 *         array for that kind
	 */
	private String keyOf(byte[] token, byte kind)
	{
		if (token == null || token.length < 1 + wwn.length || token[0] != kind
				|| !Arrays.equals(Arrays.copyOfRange(token, 1, 1 + wwn.length), wwn))
		{
			return null;
		}
		return new String(token, 1 + wwn.length, token.length - 1 - wwn.length, StandardCharsets.UTF_8);
	}

	private <R extends AbstractRef> R ref(R ref, byte kind, String key)
	{
		ref.setRefToken(token(kind, key));
		return ref;
	}

	/**
	 * WWN of an object: the array's WWN with the last three bytes replaced by kind and key.
	 */
	private byte[] objectWwn(byte kind, String key)
	{
		byte[] w = wwn.clone();
		int h = key.hashCode();
		w[w.length - 3] = kind;
		w[w.length - 2] = (byte) (h >>> 8);
		w[w.length - 1] = (byte) h;
		return w;
	}

	private static String required(Properties p, String key)
	{
		String v = p.getProperty(key);
		if (v == null || v.trim().isEmpty())
		{
			throw new IllegalArgumentException("Missing " + key);
		}
		return v.trim();
	}

	private static List<String> list(String s)
	{
		List<String> ret = new ArrayList<String>();
		for (String x : s.split(","))
		{
			if (!x.trim().isEmpty())
			{
				ret.add(x.trim());
			}
		}
		return ret;
	}

	/**
	 * Lines {@code <prefix><key> = a=1 b=2 ...} by key, in key order (numeric keys by number).
	 */
	private static Map<String, Map<String, String>> items(Properties p, String prefix)
	{
		List<String> keys = new ArrayList<String>();
		for (String k : p.stringPropertyNames())
		{
			if (k.startsWith(prefix))
			{
				keys.add(k.substring(prefix.length()));
			}
		}
		keys.sort((a, b) -> {
			boolean na = a.matches("\\d+");
			boolean nb = b.matches("\\d+");
			return na && nb ? Long.compare(Long.parseLong(a), Long.parseLong(b)) : a.compareTo(b);
		});
		Map<String, Map<String, String>> ret = new LinkedHashMap<String, Map<String, String>>();
		for (String k : keys)
		{
			ret.put(k, pairs(p.getProperty(prefix + k)));
		}
		return ret;
	}

	/**
	 * @param line {@code a=1 b=2 ...}
	 */
	private static Map<String, String> pairs(String line)
	{
		Map<String, String> m = new LinkedHashMap<String, String>();
		for (String pair : line.trim().split("[,\\s]+"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				m.put(pair.substring(0, eq).toLowerCase(), pair.substring(eq + 1));
			}
		}
		return m;
	}

	private static String value(Map<String, String> m, String key, String def)
	{
		String v = m.get(key);
		return v == null ? def : v;
	}

	private static int intValue(String s, int def)
	{
		if (s == null)
		{
			return def;
		}
		return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s);
	}

	static byte[] hexToBytes(String hex)
	{
		String h = hex.replace(":", "");
		byte[] ret = new byte[h.length() / 2];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = (byte) Integer.parseInt(h.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}
}
