/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A volume of the array.
 */
public class Volume implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private VolumeRef volumeRef;
	private VolumeGroupRef volumeGroupRef;
	private byte[] worldWideName;
	private UserAssignedLabel label;
	private long capacity;
	private String status;

	public VolumeRef getVolumeRef()
	{
		return volumeRef;
	}

	public void setVolumeRef(VolumeRef volumeRef)
	{
		this.volumeRef = volumeRef;
	}

	public VolumeGroupRef getVolumeGroupRef()
	{
		return volumeGroupRef;
	}

	public void setVolumeGroupRef(VolumeGroupRef volumeGroupRef)
	{
		this.volumeGroupRef = volumeGroupRef;
	}

	public byte[] getWorldWideName()
	{
		return worldWideName;
	}

	public void setWorldWideName(byte[] worldWideName)
	{
		this.worldWideName = worldWideName;
	}

	public UserAssignedLabel getLabel()
	{
		return label;
	}

	public void setLabel(UserAssignedLabel label)
	{
		this.label = label;
	}

	public long getCapacity()
	{
		return capacity;
	}

	public void setCapacity(long capacity)
	{
		this.capacity = capacity;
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
