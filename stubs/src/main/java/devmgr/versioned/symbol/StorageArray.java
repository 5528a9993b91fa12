/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * The array object of an object bundle.
 */
public class StorageArray implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private SAData saData;
	private SAIdentifier safeId;

	public SAData getSaData()
	{
		return saData;
	}

	public void setSaData(SAData saData)
	{
		this.saData = saData;
	}

	public SAIdentifier getSafeId()
	{
		return safeId;
	}

	public void setSafeId(SAIdentifier safeId)
	{
		this.safeId = safeId;
	}
}
