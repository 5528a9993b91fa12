/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Reply to discoverControllers().
 */
public class DiscoveryResponse implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private AccessibleController[] controllers;
	private boolean responseFromAgent;

	public AccessibleController[] getControllers()
	{
		return controllers;
	}

	public void setControllers(AccessibleController[] controllers)
	{
		this.controllers = controllers;
	}

	public boolean getResponseFromAgent()
	{
		return responseFromAgent;
	}

	public void setResponseFromAgent(boolean responseFromAgent)
	{
		this.responseFromAgent = responseFromAgent;
	}
}
