/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A volume group of the array. raidLevel is the RAID level number.
 */
public class VolumeGroup implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private VolumeGroupRef volumeGroupRef;
	private UserAssignedLabel label;
	private byte[] worldWideName;
	private int raidLevel;
	private String status;

	public VolumeGroupRef getVolumeGroupRef()
	{
		return volumeGroupRef;
	}

	public void setVolumeGroupRef(VolumeGroupRef volumeGroupRef)
	{
		this.volumeGroupRef = volumeGroupRef;
	}

	public UserAssignedLabel getLabel()
	{
		return label;
	}

	public void setLabel(UserAssignedLabel label)
	{
		this.label = label;
	}

	public byte[] getWorldWideName()
	{
		return worldWideName;
	}

	public void setWorldWideName(byte[] worldWideName)
	{
		this.worldWideName = worldWideName;
	}

	public int getRaidLevel()
	{
		return raidLevel;
	}

	public void setRaidLevel(int raidLevel)
	{
		this.raidLevel = raidLevel;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
}
