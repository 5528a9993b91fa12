/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Physical location of a component: tray and slot.
 */
public class Location implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private TrayRef trayRef;
	private int slot;

	public TrayRef getTrayRef()
	{
		return trayRef;
	}

	public void setTrayRef(TrayRef trayRef)
	{
		this.trayRef = trayRef;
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
