/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Cumulative drive counters (unsigned 64-bit values carried in longs); times in seconds.
 */
public class DriveCounterGroup implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private long baseTime;
	private long idleTime;
	private long otherOps;
	private long otherTimeMax;
	private long otherTimeTotal;
	private long otherTimeTotalSq;
	private long readBytes;
	private long readOps;
	private long readTimeMax;
	private long readTimeTotal;
	private long readTimeTotalSq;
	private long recoveredErrors;
	private long retriedIos;
	private long timeouts;
	private long unrecoveredErrors;
	private long writeBytes;
	private long writeOps;
	private long writeTimeMax;
	private long writeTimeTotal;
	private long writeTimeTotalSq;

	public long getBaseTime()
	{
		return baseTime;
	}

	public void setBaseTime(long baseTime)
	{
		this.baseTime = baseTime;
	}

	public long getIdleTime()
	{
		return idleTime;
	}

	public void setIdleTime(long idleTime)
	{
		this.idleTime = idleTime;
	}

	public long getOtherOps()
	{
		return otherOps;
	}

	public void setOtherOps(long otherOps)
	{
		this.otherOps = otherOps;
	}

	public long getOtherTimeMax()
	{
		return otherTimeMax;
	}

	public void setOtherTimeMax(long otherTimeMax)
	{
		this.otherTimeMax = otherTimeMax;
	}

	public long getOtherTimeTotal()
	{
		return otherTimeTotal;
	}

	public void setOtherTimeTotal(long otherTimeTotal)
	{
		this.otherTimeTotal = otherTimeTotal;
	}

	public long getOtherTimeTotalSq()
	{
		return otherTimeTotalSq;
	}

	public void setOtherTimeTotalSq(long otherTimeTotalSq)
	{
		this.otherTimeTotalSq = otherTimeTotalSq;
	}

	public long getReadBytes()
	{
		return readBytes;
	}

	public void setReadBytes(long readBytes)
	{
		this.readBytes = readBytes;
	}

	public long getReadOps()
	{
		return readOps;
	}

	public void setReadOps(long readOps)
	{
		this.readOps = readOps;
	}

	public long getReadTimeMax()
	{
		return readTimeMax;
	}

	public void setReadTimeMax(long readTimeMax)
	{
		this.readTimeMax = readTimeMax;
	}

	public long getReadTimeTotal()
	{
		return readTimeTotal;
	}

	public void setReadTimeTotal(long readTimeTotal)
	{
		this.readTimeTotal = readTimeTotal;
	}

	public long getReadTimeTotalSq()
	{
		return readTimeTotalSq;
	}

	public void setReadTimeTotalSq(long readTimeTotalSq)
	{
		this.readTimeTotalSq = readTimeTotalSq;
	}

	public long getRecoveredErrors()
	{
		return recoveredErrors;
	}

	public void setRecoveredErrors(long recoveredErrors)
	{
		this.recoveredErrors = recoveredErrors;
	}

	public long getRetriedIos()
	{
		return retriedIos;
	}

	public void setRetriedIos(long retriedIos)
	{
		this.retriedIos = retriedIos;
	}

	public long getTimeouts()
	{
		return timeouts;
	}

	public void setTimeouts(long timeouts)
	{
		this.timeouts = timeouts;
	}

	public long getUnrecoveredErrors()
	{
		return unrecoveredErrors;
	}

	public void setUnrecoveredErrors(long unrecoveredErrors)
	{
		this.unrecoveredErrors = unrecoveredErrors;
	}

	public long getWriteBytes()
	{
		return writeBytes;
	}

	public void setWriteBytes(long writeBytes)
	{
		this.writeBytes = writeBytes;
	}

	public long getWriteOps()
	{
		return writeOps;
	}

	public void setWriteOps(long writeOps)
	{
		this.writeOps = writeOps;
	}

	public long getWriteTimeMax()
	{
		return writeTimeMax;
	}

	public void setWriteTimeMax(long writeTimeMax)
	{
		this.writeTimeMax = writeTimeMax;
	}

	public long getWriteTimeTotal()
	{
		return writeTimeTotal;
	}

	public void setWriteTimeTotal(long writeTimeTotal)
	{
		this.writeTimeTotal = writeTimeTotal;
	}

	public long getWriteTimeTotalSq()
	{
		return writeTimeTotalSq;
	}

	public void setWriteTimeTotalSq(long writeTimeTotalSq)
	{
		this.writeTimeTotalSq = writeTimeTotalSq;
	}
}
