/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A point-in-time (snapshot) group of a base volume: its label, repository size in percent of
 * the base volume, images per rollback, most images (the oldest is deleted to make room) and
 * what the array does when the repository is full (fullPolicy "purgepit" or "failbasewrites").
 * Also the descriptor of createPITGroup and setPITGroupParams.
 */
public class PITGroup implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef pitGroupRef;
	private UserAssignedLabel label;
	private VolumeRef baseVolume;
	private int repositoryPercent;
	private int rollbackCount;
	private int maxPits;
	private String fullPolicy;

	public AbstractRef getPitGroupRef()
	{
		return pitGroupRef;
	}

	public void setPitGroupRef(AbstractRef pitGroupRef)
	{
		this.pitGroupRef = pitGroupRef;
	}

	public UserAssignedLabel getLabel()
	{
		return label;
	}

	public void setLabel(UserAssignedLabel label)
	{
		this.label = label;
	}

	public VolumeRef getBaseVolume()
	{
		return baseVolume;
	}

	public void setBaseVolume(VolumeRef baseVolume)
	{
		this.baseVolume = baseVolume;
	}

	public int getRepositoryPercent()
	{
		return repositoryPercent;
	}

	public void setRepositoryPercent(int repositoryPercent)
	{
		this.repositoryPercent = repositoryPercent;
	}

	public int getRollbackCount()
	{
		return rollbackCount;
	}

	public void setRollbackCount(int rollbackCount)
	{
		this.rollbackCount = rollbackCount;
	}

	public int getMaxPits()
	{
		return maxPits;
	}

	public void setMaxPits(int maxPits)
	{
		this.maxPits = maxPits;
	}

	public String getFullPolicy()
	{
		return fullPolicy;
	}

	public void setFullPolicy(String fullPolicy)
	{
		this.fullPolicy = fullPolicy;
	}
}
