/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * An asynchronous mirror group: label, the remote array (WWN and name), the connection (host port
 * type) it mirrors over, localRole 1 = primary or 2 = secondary, syncActivity 1 = idle, 2 = syncing,
 * 3 = suspended, groupState 2 = optimal, the time of the last recovery point (seconds) and the
 * alert thresholds. Also the descriptor of createAMG.
 */
public class AMG implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef amgRef;
	private UserAssignedLabel label;
	private byte[] remoteArrayWwn;
	private String remoteArrayName;
	private String connectionType;
	private int localRole;
	private int syncActivity;
	private int groupState;
	private long lastRecoveryPoint;
	private int syncIntervalMinutes;
	private int recoveryPointAlertMinutes;
	private int repositoryPercent;
	private int repositoryWarnPercent;

	public AbstractRef getAmgRef()
	{
		return amgRef;
	}

	public void setAmgRef(AbstractRef amgRef)
	{
		this.amgRef = amgRef;
	}

	public UserAssignedLabel getLabel()
	{
		return label;
	}

	public void setLabel(UserAssignedLabel label)
	{
		this.label = label;
	}

	public byte[] getRemoteArrayWwn()
	{
		return remoteArrayWwn;
	}

	public void setRemoteArrayWwn(byte[] remoteArrayWwn)
	{
		this.remoteArrayWwn = remoteArrayWwn;
	}

	public String getRemoteArrayName()
	{
		return remoteArrayName;
	}

	public void setRemoteArrayName(String remoteArrayName)
	{
		this.remoteArrayName = remoteArrayName;
	}

	public String getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType(String connectionType)
	{
		this.connectionType = connectionType;
	}

	public int getLocalRole()
	{
		return localRole;
	}

	public void setLocalRole(int localRole)
	{
		this.localRole = localRole;
	}

	public int getSyncActivity()
	{
		return syncActivity;
	}

	public void setSyncActivity(int syncActivity)
	{
		this.syncActivity = syncActivity;
	}

	public int getGroupState()
	{
		return groupState;
	}

	public void setGroupState(int groupState)
	{
		this.groupState = groupState;
	}

	public long getLastRecoveryPoint()
	{
		return lastRecoveryPoint;
	}

	public void setLastRecoveryPoint(long lastRecoveryPoint)
	{
		this.lastRecoveryPoint = lastRecoveryPoint;
	}

	public int getSyncIntervalMinutes()
	{
		return syncIntervalMinutes;
	}

	public void setSyncIntervalMinutes(int syncIntervalMinutes)
	{
		this.syncIntervalMinutes = syncIntervalMinutes;
	}

	public int getRecoveryPointAlertMinutes()
	{
		return recoveryPointAlertMinutes;
	}

	public void setRecoveryPointAlertMinutes(int recoveryPointAlertMinutes)
	{
		this.recoveryPointAlertMinutes = recoveryPointAlertMinutes;
	}

	public int getRepositoryPercent()
	{
		return repositoryPercent;
	}

	public void setRepositoryPercent(int repositoryPercent)
	{
		this.repositoryPercent = repositoryPercent;
	}

	public int getRepositoryWarnPercent()
	{
		return repositoryWarnPercent;
	}

	public void setRepositoryWarnPercent(int repositoryWarnPercent)
	{
		this.repositoryWarnPercent = repositoryWarnPercent;
	}
}
