/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Change-state query: the last known state and how long (seconds) to wait for a different one; -1 = do not wait.
 */
public class ChangeQueryDescriptor implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private int maxWait;
	private ChangeState lastKnown;

	public int getMaxWait()
	{
		return maxWait;
	}

	public void setMaxWait(int maxWait)
	{
		this.maxWait = maxWait;
	}

	public ChangeState getLastKnown()
	{
		return lastKnown;
	}

	public void setLastKnown(ChangeState lastKnown)
	{
		this.lastKnown = lastKnown;
	}
}
