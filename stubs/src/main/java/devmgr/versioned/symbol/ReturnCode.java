/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Return code of a protocol call: 1 = success, 30 = bad password, other values errors.
 */
public class ReturnCode implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	public static final int RETCODE_OK = 1;
	/** The object named in the request does not exist on the array. */
	public static final int RETCODE_INVALID_REF = 13;
	/** The controller named in a bind request is not one of the array's. */
	public static final int RETCODE_INVALID_CONTROLLER = 14;
	/** An object of that kind with that label exists already. */
	public static final int RETCODE_LABEL_IN_USE = 15;
	/** The array's state does not allow the change (e.g. mirroring inactive, group not empty). */
	public static final int RETCODE_NOT_ALLOWED = 16;
	public static final int RETCODE_BAD_PASSWORD = 30;
	private int value;

	public ReturnCode()
	{
	}

	public ReturnCode(int value)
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
