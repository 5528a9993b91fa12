/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A controller reported by discoverControllers().
 */
public class AccessibleController implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private SAIdentifier saId;
	private ControllerRef thisController;
	private int slot;

	public SAIdentifier getSaId()
	{
		return saId;
	}

	public void setSaId(SAIdentifier saId)
	{
		this.saId = saId;
	}

	public ControllerRef getThisController()
	{
		return thisController;
	}

	public void setThisController(ControllerRef thisController)
	{
		this.thisController = thisController;
	}

	public int getSlot()
	{
		return slot;
	}

	public void setSlot(int slot)
	{
		this.slot = slot;
	}
}
