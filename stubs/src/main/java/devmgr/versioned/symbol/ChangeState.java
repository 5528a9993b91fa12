/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Change state of an array: configuration generation and the sequence number of the last critical MEL entry.
 */
public class ChangeState implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private long configGeneration;
	private long lastCriticalMelSeqNumber;

	public long getConfigGeneration()
	{
		return configGeneration;
	}

	public void setConfigGeneration(long configGeneration)
	{
		this.configGeneration = configGeneration;
	}

	public long getLastCriticalMelSeqNumber()
	{
		return lastCriticalMelSeqNumber;
	}

	public void setLastCriticalMelSeqNumber(long lastCriticalMelSeqNumber)
	{
		this.lastCriticalMelSeqNumber = lastCriticalMelSeqNumber;
	}
}
