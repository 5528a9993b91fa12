/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * A list of MEL entries in ascending sequence order.
 */
public class MelEntryList implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;
	private MelEntry[] melEntry;

	public MelEntry[] getMelEntry()
	{
		return melEntry;
	}

	public void setMelEntry(MelEntry[] melEntry)
	{
		this.melEntry = melEntry;
	}
}
