/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A host-side port of a controller: its interface type ("fc", "iscsi" or "sas") and its address
 * (WWPN, IQN or SAS address); an iSCSI port also has the IP address of its target portal.
 */
public class HostPort implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private String type;
	private String address;
	private String ipAddress;

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getAddress()
	{
		return address;
	}

	public void setAddress(String address)
	{
		this.address = address;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}
}
