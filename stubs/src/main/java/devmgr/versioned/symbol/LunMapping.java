/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A volume mapped as a LUN to a host or host group (mapRef).
 */
public class LunMapping implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef lunMappingRef;
	private int lun;
	private VolumeRef volumeRef;
	private AbstractRef mapRef;

	public AbstractRef getLunMappingRef()
	{
		return lunMappingRef;
	}

	public void setLunMappingRef(AbstractRef lunMappingRef)
	{
		this.lunMappingRef = lunMappingRef;
	}

	public int getLun()
	{
		return lun;
	}

	public void setLun(int lun)
	{
		this.lun = lun;
	}

	public VolumeRef getVolumeRef()
	{
		return volumeRef;
	}

	public void setVolumeRef(VolumeRef volumeRef)
	{
		this.volumeRef = volumeRef;
	}

	public AbstractRef getMapRef()
	{
		return mapRef;
	}

	public void setMapRef(AbstractRef mapRef)
	{
		this.mapRef = mapRef;
	}
}
