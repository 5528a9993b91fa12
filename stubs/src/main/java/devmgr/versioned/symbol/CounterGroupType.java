/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Kind of statistics counters asked for: 0 = drive, 3 = volume.
 */
public class CounterGroupType implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private int value;

	public CounterGroupType()
	{
	}

	public CounterGroupType(int value)
	{
		this.value = value;
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
	}
}
