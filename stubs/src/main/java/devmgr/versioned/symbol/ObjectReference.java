/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Reference to an object of a given kind.
 */
public class ObjectReference implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private ObjectReferenceType refType;
	private AbstractRef symbolRef;

	public void setRefType(ObjectReferenceType refType)
	{
		this.refType = refType;
	}

	public AbstractRef getSymbolRef()
	{
		return symbolRef;
	}

	public void setSymbolRef(AbstractRef symbolRef)
	{
		this.symbolRef = symbolRef;
	}
}
