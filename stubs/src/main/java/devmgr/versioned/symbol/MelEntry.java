/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * An entry of the major event log. timeStamp is in seconds since the epoch; location is the component's place; reportingController the slot of the controller that reported it.
 */
public class MelEntry implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private long sequenceNumber;
	private int eventType;
	private ComponentType componentType;
	private MelEventPriority priority;
	private long timeStamp;
	private Location location;
	private int reportingController;
	private int asc;
	private int ascq;

	public long getSequenceNumber()
	{
		return sequenceNumber;
	}

	public void setSequenceNumber(long sequenceNumber)
	{
		this.sequenceNumber = sequenceNumber;
	}

	public int getEventType()
	{
		return eventType;
	}

	public void setEventType(int eventType)
	{
		this.eventType = eventType;
	}

	public ComponentType getComponentType()
	{
		return componentType;
	}

	public void setComponentType(ComponentType componentType)
	{
		this.componentType = componentType;
	}

	public MelEventPriority getPriority()
	{
		return priority;
	}

	public void setPriority(MelEventPriority priority)
	{
		this.priority = priority;
	}

	public long getTimeStamp()
	{
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp)
	{
		this.timeStamp = timeStamp;
	}

	public Location getLocation()
	{
		return location;
	}

	public void setLocation(Location location)
	{
		this.location = location;
	}

	public int getReportingController()
	{
		return reportingController;
	}

	public void setReportingController(int reportingController)
	{
		this.reportingController = reportingController;
	}

	public int getAsc()
	{
		return asc;
	}

	public void setAsc(int asc)
	{
		this.asc = asc;
	}

	public int getAscq()
	{
		return ascq;
	}
}
