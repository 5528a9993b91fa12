/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Interface-specific drive data.
 */
public class PhysicalDriveTypeData implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private SataDriveAttributes sataDriveAttributes;

	public SataDriveAttributes getSataDriveAttributes()
	{
		return sataDriveAttributes;
	}

	public void setSataDriveAttributes(SataDriveAttributes sataDriveAttributes)
	{
		this.sataDriveAttributes = sataDriveAttributes;
	}
}
