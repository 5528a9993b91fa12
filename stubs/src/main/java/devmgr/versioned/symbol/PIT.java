/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A point-in-time image of a group, numbered from 1 within the group (sequenceNumber);
 * timestamp in seconds.
 */
public class PIT implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef pitRef;
	private AbstractRef pitGroupRef;
	private long sequenceNumber;
	private long timestamp;
	private String status;

	public AbstractRef getPitRef()
	{
		return pitRef;
	}

	public void setPitRef(AbstractRef pitRef)
	{
		this.pitRef = pitRef;
	}

	public AbstractRef getPitGroupRef()
	{
		return pitGroupRef;
	}

	public void setPitGroupRef(AbstractRef pitGroupRef)
	{
		this.pitGroupRef = pitGroupRef;
	}

	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public long getTimestamp()
	{
		return timestamp;
	}

	public void setTimestamp(long timestamp)
	{
		this.timestamp = timestamp;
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
