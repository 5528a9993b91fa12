/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A volume of the array in an asynchronous mirror group, with the id of its mirror volume on the
 * remote array (null while the member is incomplete). Also the descriptor of addAMGMember and
 * setAMGMemberRemote.
 */
public class AMGMember implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef memberRef;
	private AbstractRef amgRef;
	private VolumeRef localVolume;
	private String remoteVolumeId;
	private long repositoryCapacity;

	public AbstractRef getMemberRef()
	{
		return memberRef;
	}

	public void setMemberRef(AbstractRef memberRef)
	{
		this.memberRef = memberRef;
	}

	public AbstractRef getAmgRef()
	{
		return amgRef;
	}

	public void setAmgRef(AbstractRef amgRef)
	{
		this.amgRef = amgRef;
	}

	public VolumeRef getLocalVolume()
	{
		return localVolume;
	}

	public void setLocalVolume(VolumeRef localVolume)
	{
		this.localVolume = localVolume;
	}

	public String getRemoteVolumeId()
	{
		return remoteVolumeId;
	}

	public void setRemoteVolumeId(String remoteVolumeId)
	{
		this.remoteVolumeId = remoteVolumeId;
	}

	public long getRepositoryCapacity()
	{
		return repositoryCapacity;
	}

	public void setRepositoryCapacity(long repositoryCapacity)
	{
		this.repositoryCapacity = repositoryCapacity;
	}
}
