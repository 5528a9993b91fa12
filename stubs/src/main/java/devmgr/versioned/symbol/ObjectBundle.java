/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Whole object graph of one array at one configuration generation. featureState lists the premium features and whether each is enabled.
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
}
