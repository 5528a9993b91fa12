/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A replaceable part of the array: a fan or power supply of a tray, or the battery or host board
 * of a controller (parentController set). status is "optimal", "failed" or "removed".
 */
public class HardwareComponent implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AbstractRef componentRef;
	private Location physicalLocation;
	private ControllerRef parentController;
	private String status;

	public AbstractRef getComponentRef()
	{
		return componentRef;
	}

	public void setComponentRef(AbstractRef componentRef)
	{
		this.componentRef = componentRef;
	}

	public Location getPhysicalLocation()
	{
		return physicalLocation;
	}

	public void setPhysicalLocation(Location physicalLocation)
	{
		this.physicalLocation = physicalLocation;
	}

	public ControllerRef getParentController()
	{
		return parentController;
	}

	public void setParentController(ControllerRef parentController)
	{
		this.parentController = parentController;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}
}
