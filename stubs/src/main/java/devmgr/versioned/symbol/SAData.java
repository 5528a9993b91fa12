/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Identity data of the array. fwVersion is two bytes, e.g. {7, 77}; capabilities are names (e.g.
 * "fc", "iscsi"), cacheBlockSize is in KB, mediaScanPeriod in days.
 */
public class SAData implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private SAIdentifier saId;
	private UserAssignedLabel storageArrayLabel;
	private boolean needsAttention;
	private byte[] fwVersion;
	private String modelName;
	private String nvsramVersion;
	private String[] capabilities;
	private int cacheBlockSize;
	private int mediaScanPeriod;
	private boolean asyncMirroringActive;

	public SAIdentifier getSaId()
	{
		return saId;
	}

	public void setSaId(SAIdentifier saId)
	{
		this.saId = saId;
	}

	public UserAssignedLabel getStorageArrayLabel()
	{
		return storageArrayLabel;
	}

	public void setStorageArrayLabel(UserAssignedLabel storageArrayLabel)
	{
		this.storageArrayLabel = storageArrayLabel;
	}

	public boolean getNeedsAttention()
	{
		return needsAttention;
	}

	public void setNeedsAttention(boolean needsAttention)
	{
		this.needsAttention = needsAttention;
	}

	public byte[] getFwVersion()
	{
		return fwVersion;
	}

	public void setFwVersion(byte[] fwVersion)
	{
		this.fwVersion = fwVersion;
	}

	public String getModelName()
	{
		return modelName;
	}

	public void setModelName(String modelName)
	{
		this.modelName = modelName;
	}

	public String getNvsramVersion()
	{
		return nvsramVersion;
	}

	public void setNvsramVersion(String nvsramVersion)
	{
		this.nvsramVersion = nvsramVersion;
	}

	public String[] getCapabilities()
	{
		return capabilities;
	}

	public void setCapabilities(String[] capabilities)
	{
		this.capabilities = capabilities;
	}

	public int getCacheBlockSize()
	{
		return cacheBlockSize;
	}

	public void setCacheBlockSize(int cacheBlockSize)
	{
		this.cacheBlockSize = cacheBlockSize;
	}

	public int getMediaScanPeriod()
	{
		return mediaScanPeriod;
	}

	public void setMediaScanPeriod(int mediaScanPeriod)
	{
		this.mediaScanPeriod = mediaScanPeriod;
	}

	public boolean getAsyncMirroringActive()
	{
		return asyncMirroringActive;
	}

	public void setAsyncMirroringActive(boolean asyncMirroringActive)
	{
		this.asyncMirroringActive = asyncMirroringActive;
	}
}
