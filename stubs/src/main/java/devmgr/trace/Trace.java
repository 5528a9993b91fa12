/*
 * Stand-in for the trace facility of the storage-array controller protocol library (not the real
 * library), written from the project's callers. The stand-in client logs each call it makes at FINE
 * to java.util.logging while tracing is enabled.
 */
package devmgr.trace;

/**
 * Trace facility of the protocol library (singleton).
 */
public class Trace
{
	private static final Trace TRACE = new Trace();
	private volatile boolean enabled = true;

	public static Trace getTrace()
	{
		return TRACE;
	}

	/**
	 * Turns all tracing off.
	 */
	public static void disableAll()
	{
		TRACE.enabled = false;
	}

	public boolean isEnabled()
	{
		return enabled;
	}
}
