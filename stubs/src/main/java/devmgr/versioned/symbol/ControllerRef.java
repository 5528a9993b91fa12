/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. Travels over the simulator's TCP connection, so it is Serializable.
 */
package devmgr.versioned.symbol;

/**
 * Reference token of a controller.
 */
public class ControllerRef extends AbstractRef
{
	private static final long serialVersionUID = 1L;
}
