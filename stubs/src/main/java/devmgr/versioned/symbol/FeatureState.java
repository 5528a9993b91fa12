/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A premium feature of the array (by code, e.g. 3 = storage partitioning) and whether it is
 * enabled; limit is the most objects of the feature the array allows (e.g. partitions).
 */
public class FeatureState implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private int featureCode;
	private boolean enabled;
	private int limit;

	public int getFeatureCode()
	{
		return featureCode;
	}

	public void setFeatureCode(int featureCode)
	{
		this.featureCode = featureCode;
	}

	public boolean getEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public int getLimit()
	{
		return limit;
	}

	public void setLimit(int limit)
	{
		this.limit = limit;
	}
}
