/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A drive of the array. status is "optimal" or "failed" (a failed drive is also offline).
 */
public class Drive implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private DriveRef driveRef;
	private VolumeGroupRef currentVolumeGroupRef;
	private boolean hotSpare;
	private boolean offline;
	private String serialNumber;
	private String manufacturer;
	private String softwareVersion;
	private byte[] worldWideName;
	private PhysicalDriveType phyDriveType;
	private PhysicalDriveTypeData phyDriveTypeData;
	private Location physicalLocation;
	private long rawCapacity;
	private String status;

	public DriveRef getDriveRef()
	{
		return driveRef;
	}

	public void setDriveRef(DriveRef driveRef)
	{
		this.driveRef = driveRef;
	}

	public VolumeGroupRef getCurrentVolumeGroupRef()
	{
		return currentVolumeGroupRef;
	}

	public void setCurrentVolumeGroupRef(VolumeGroupRef currentVolumeGroupRef)
	{
		this.currentVolumeGroupRef = currentVolumeGroupRef;
	}

	public boolean getHotSpare()
	{
		return hotSpare;
	}

	public void setHotSpare(boolean hotSpare)
	{
		this.hotSpare = hotSpare;
	}

	public boolean getOffline()
	{
		return offline;
	}

	public void setOffline(boolean offline)
	{
		this.offline = offline;
	}

	public String getSerialNumber()
	{
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber)
	{
		this.serialNumber = serialNumber;
	}

	public String getManufacturer()
	{
		return manufacturer;
	}

	public void setManufacturer(String manufacturer)
	{
		this.manufacturer = manufacturer;
	}

	public String getSoftwareVersion()
	{
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion)
	{
		this.softwareVersion = softwareVersion;
	}

	public byte[] getWorldWideName()
	{
		return worldWideName;
	}

	public void setWorldWideName(byte[] worldWideName)
	{
		this.worldWideName = worldWideName;
	}

	public PhysicalDriveType getPhyDriveType()
	{
		return phyDriveType;
	}

	public void setPhyDriveType(PhysicalDriveType phyDriveType)
	{
		this.phyDriveType = phyDriveType;
	}

	public PhysicalDriveTypeData getPhyDriveTypeData()
	{
		return phyDriveTypeData;
	}

	public void setPhyDriveTypeData(PhysicalDriveTypeData phyDriveTypeData)
	{
		this.phyDriveTypeData = phyDriveTypeData;
	}

	public Location getPhysicalLocation()
	{
		return physicalLocation;
	}

	public void setPhysicalLocation(Location physicalLocation)
	{
		this.physicalLocation = physicalLocation;
	}

	public long getRawCapacity()
	{
		return rawCapacity;
	}

	public void setRawCapacity(long rawCapacity)
	{
		this.rawCapacity = rawCapacity;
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
