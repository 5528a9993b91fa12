/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Reply to a statistics request.
 */
public class CumulativeStatisticsBundleReturned implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private ReturnCode returnCode;
	private CumulativeStatisticsBundle statBundle;

	public ReturnCode getReturnCode()
	{
		return returnCode;
	}

	public void setReturnCode(ReturnCode returnCode)
	{
		this.returnCode = returnCode;
	}

	public CumulativeStatisticsBundle getStatBundle()
	{
		return statBundle;
	}

	public void setStatBundle(CumulativeStatisticsBundle statBundle)
	{
		this.statBundle = statBundle;
	}
}
