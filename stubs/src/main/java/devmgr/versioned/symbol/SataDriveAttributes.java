/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Attributes of a SATA drive.
 */
public class SataDriveAttributes implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private String ataDiskFwRevision;

	public String getAtaDiskFwRevision()
	{
		return ataDiskFwRevision;
	}

	public void setAtaDiskFwRevision(String ataDiskFwRevision)
	{
		this.ataDiskFwRevision = ataDiskFwRevision;
	}
}
