/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A controller of the array (status "optimal" or "failed").
 */
public class Controller implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private ControllerRef controllerRef;
	private Location physicalLocation;
	private String serialNumber;
	private String ipAddress;
	private String status;
	private HostPort[] hostPorts;

	public ControllerRef getControllerRef()
	{
		return controllerRef;
	}

	public void setControllerRef(ControllerRef controllerRef)
	{
		this.controllerRef = controllerRef;
	}

	public Location getPhysicalLocation()
	{
		return physicalLocation;
	}

	public void setPhysicalLocation(Location physicalLocation)
	{
		this.physicalLocation = physicalLocation;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getStatus()
	{
		return status;
	}

	public void setStatus(String status)
	{
		this.status = status;
	}

	public HostPort[] getHostPorts()
	{
		return hostPorts;
	}

	public void setHostPorts(HostPort[] hostPorts)
	{
		this.hostPorts = hostPorts;
	}
}
