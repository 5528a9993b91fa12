/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A host defined on the array: label, host type, its host group (clusterRef, null when it
 * belongs to none) and its initiator ports.
 */
public class Host implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef hostRef;
	private UserAssignedLabel label;
	private String hostType;
	private AbstractRef clusterRef;
	private HostPort[] initiators;

	public AbstractRef getHostRef()
	{
		return hostRef;
	}

	public void setHostRef(AbstractRef hostRef)
	{
		this.hostRef = hostRef;
	}

	public UserAssignedLabel getLabel()
	{
		return label;
	}

	public void setLabel(UserAssignedLabel label)
	{
		this.label = label;
	}

	public String getHostType()
	{
		return hostType;
	}

	public void setHostType(String hostType)
	{
		this.hostType = hostType;
	}

	public AbstractRef getClusterRef()
	{
		return clusterRef;
	}

	public void setClusterRef(AbstractRef clusterRef)
	{
		this.clusterRef = clusterRef;
	}

	public HostPort[] getInitiators()
	{
		return initiators;
	}

	public void setInitiators(HostPort[] initiators)
	{
		this.initiators = initiators;
	}
}
