/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Whole object graph of one array at one configuration generation. featureState lists the premium features and whether each is enabled; fan, powerSupply, battery and hostBoard the array's replaceable parts;
 * host, cluster (host groups) and lunMapping its storage partitioning; pitGroup, pit and pitView
 * its point-in-time images; amg and amgMember its asynchronous mirror groups.
 */
public class ObjectBundle implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private long configGeneration;
	private StorageArray sa;
	private Controller[] controller;
	private Tray[] tray;
	private Drive[] drive;
	private VolumeGroup[] volumeGroup;
	private Volume[] volume;
	private FeatureState[] featureState;
	private HardwareComponent[] fan;
	private HardwareComponent[] powerSupply;
	private HardwareComponent[] battery;
	private HardwareComponent[] hostBoard;
	private Host[] host;
	private Cluster[] cluster;
	private LunMapping[] lunMapping;
	private PITGroup[] pitGroup;
	private PIT[] pit;
	private PITView[] pitView;
	private AMG[] amg;
	private AMGMember[] amgMember;

	public long getConfigGeneration()
	{
		return configGeneration;
	}

	public void setConfigGeneration(long configGeneration)
	{
		this.configGeneration = configGeneration;
	}

	public StorageArray getSa()
	{
		return sa;
	}

	public void setSa(StorageArray sa)
	{
		this.sa = sa;
	}

	public Controller[] getController()
	{
		return controller;
	}

	public void setController(Controller[] controller)
	{
		this.controller = controller;
	}

	public Tray[] getTray()
	{
		return tray;
	}

	public void setTray(Tray[] tray)
	{
		this.tray = tray;
	}

	public Drive[] getDrive()
	{
		return drive;
	}

	public void setDrive(Drive[] drive)
	{
		this.drive = drive;
	}

	public VolumeGroup[] getVolumeGroup()
	{
		return volumeGroup;
	}

	public void setVolumeGroup(VolumeGroup[] volumeGroup)
	{
		this.volumeGroup = volumeGroup;
	}

	public Volume[] getVolume()
	{
		return volume;
	}

	public void setVolume(Volume[] volume)
	{
		this.volume = volume;
	}

	public FeatureState[] getFeatureState()
	{
		return featureState;
	}

	public void setFeatureState(FeatureState[] featureState)
	{
		this.featureState = featureState;
	}

	public HardwareComponent[] getFan()
	{
		return fan;
	}

	public void setFan(HardwareComponent[] fan)
	{
		this.fan = fan;
	}

	public HardwareComponent[] getPowerSupply()
	{
		return powerSupply;
	}

	public void setPowerSupply(HardwareComponent[] powerSupply)
	{
		this.powerSupply = powerSupply;
	}

	public HardwareComponent[] getBattery()
	{
		return battery;
	}

	public void setBattery(HardwareComponent[] battery)
	{
		this.battery = battery;
	}

	public HardwareComponent[] getHostBoard()
	{
		return hostBoard;
	}

	public void setHostBoard(HardwareComponent[] hostBoard)
	{
		this.hostBoard = hostBoard;
	}

	public Host[] getHost()
	{
		return host;
	}

	public void setHost(Host[] host)
	{
		this.host = host;
	}

	public Cluster[] getCluster()
	{
		return cluster;
	}

	public void setCluster(Cluster[] cluster)
	{
		this.cluster = cluster;
	}

	public LunMapping[] getLunMapping()
	{
		return lunMapping;
	}

	public void setLunMapping(LunMapping[] lunMapping)
	{
		this.lunMapping = lunMapping;
	}

	public PITGroup[] getPitGroup()
	{
		return pitGroup;
	}

	public void setPitGroup(PITGroup[] pitGroup)
	{
		this.pitGroup = pitGroup;
	}

	public PIT[] getPit()
	{
		return pit;
	}

	public void setPit(PIT[] pit)
	{
		this.pit = pit;
	}

	public PITView[] getPitView()
	{
		return pitView;
	}

	public void setPitView(PITView[] pitView)
	{
		this.pitView = pitView;
	}

	public AMG[] getAmg()
	{
		return amg;
	}

	public void setAmg(AMG[] amg)
	{
		this.amg = amg;
	}

	public AMGMember[] getAmgMember()
	{
		return amgMember;
	}

	public void setAmgMember(AMGMember[] amgMember)
	{
		this.amgMember = amgMember;
	}
}
