/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Label given by the user, UTF-16 code units.
 */
public class UserAssignedLabel implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private short[] value;

	public short[] getValue()
	{
		return value;
	}

	public void setValue(short[] value)
	{
		this.value = value;
	}
}
