/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Counter groups of one object; observation time in seconds since the epoch.
 */
public class CumulativeStatisticsBundle implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private CounterGroup[] counterGroup;
	private long observationTime;

	public CounterGroup[] getCounterGroup()
	{
		return counterGroup;
	}

	public void setCounterGroup(CounterGroup[] counterGroup)
	{
		this.counterGroup = counterGroup;
	}

	public long getObservationTime()
	{
		return observationTime;
	}

	public void setObservationTime(long observationTime)
	{
		this.observationTime = observationTime;
	}
}
