/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Kind of object an ObjectReference points at.
 */
public class ObjectReferenceType implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private int value;

	public ObjectReferenceType()
	{
	}

	public ObjectReferenceType(int value)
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
