/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * One group of counters: drive or volume counters.
 */
public class CounterGroup implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private DriveCounterGroup drvCounterGroup;
	private VolumeCounterGroup volCounterGroup;

	public DriveCounterGroup getDrvCounterGroup()
	{
		return drvCounterGroup;
	}

	public void setDrvCounterGroup(DriveCounterGroup drvCounterGroup)
	{
		this.drvCounterGroup = drvCounterGroup;
	}

	public VolumeCounterGroup getVolCounterGroup()
	{
		return volCounterGroup;
	}

	public void setVolCounterGroup(VolumeCounterGroup volCounterGroup)
	{
		this.volCounterGroup = volCounterGroup;
	}
}
