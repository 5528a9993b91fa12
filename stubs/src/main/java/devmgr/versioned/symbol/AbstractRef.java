/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Opaque reference token of an object of the array (common base of the *Ref types).
 */
public class AbstractRef implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private byte[] refToken;

	public byte[] getRefToken()
	{
		return refToken;
	}

	public void setRefToken(byte[] refToken)
	{
		this.refToken = refToken;
	}
}
