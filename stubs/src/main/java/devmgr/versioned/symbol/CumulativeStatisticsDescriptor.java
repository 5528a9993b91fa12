/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Statistics request: counter group type and the object.
 */
public class CumulativeStatisticsDescriptor implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private CounterGroupType groupType;
	private ObjectReference objectRef;

	public CounterGroupType getGroupType()
	{
		return groupType;
	}

	public void setGroupType(CounterGroupType groupType)
	{
		this.groupType = groupType;
	}

	public ObjectReference getObjectRef()
	{
		return objectRef;
	}

	public void setObjectRef(ObjectReference objectRef)
	{
		this.objectRef = objectRef;
	}
}
