/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A host group defined on the array.
 */
public class Cluster implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef clusterRef;
	private UserAssignedLabel label;

	public AbstractRef getClusterRef()
	{
		return clusterRef;
	}

	public void setClusterRef(AbstractRef clusterRef)
	{
		this.clusterRef = clusterRef;
	}

	public UserAssignedLabel getLabel()
	{
		return label;
	}

	public void setLabel(UserAssignedLabel label)
	{
		this.label = label;
	}
}
