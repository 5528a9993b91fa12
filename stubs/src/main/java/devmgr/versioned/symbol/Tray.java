/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A tray (drive enclosure) of the array.
 */
public class Tray implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private TrayRef trayRef;
	private int trayId;
	private String status;

	public TrayRef getTrayRef()
	{
		return trayRef;
	}

	public void setTrayRef(TrayRef trayRef)
	{
		this.trayRef = trayRef;
	}

	public int getTrayId()
	{
		return trayId;
	}

	public void setTrayId(int trayId)
	{
		this.trayId = trayId;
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
