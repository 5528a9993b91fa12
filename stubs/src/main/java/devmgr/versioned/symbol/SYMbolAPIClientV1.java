/*
 * Stand-in for the storage-array controller protocol (not the real library), written from the
 * project's callers. It sends each call over TCP to the array simulator
 * (devmgr.versioned.symbol.sim.ArraySimulator), which answers from its simulated arrays.
 */
package devmgr.versioned.symbol;

import devmgr.trace.Trace;
import devmgr.versioned.symbol.sim.Wire;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Protocol client for one controller address. The connection is opened by the constructor, so an
 * address where no array listens fails there with an IOException (connection refused).
 */
public class SYMbolAPIClientV1
{
	private static final Logger LOG = Logger.getLogger("devmgr.trace");
	private static final int CONNECT_TIMEOUT_MS = 5000;
	/** Read timeout of a call, added to the wait a change-state query asks for. */
	private static final int READ_TIMEOUT_MS = 30000;

	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private volatile String password;

	public SYMbolAPIClientV1(InetAddress address, int port, boolean keepAlive) throws IOException
	{
		socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(address, port), CONNECT_TIMEOUT_MS);
			socket.setKeepAlive(keepAlive);
			socket.setTcpNoDelay(true);
			in = new BufferedInputStream(socket.getInputStream());
			out = new BufferedOutputStream(socket.getOutputStream());
		} catch (IOException e)
		{
			socket.close();
			throw e;
		}
	}

	/**
	 * Password sent with every call; the array checks it for validatePassword and for calls that
	 * change its state.
	 */
	public void setPassword(String password)
	{
		this.password = password;
	}

	public void close() throws IOException
	{
		socket.close();
	}

	public DiscoveryResponse discoverControllers() throws IOException
	{
		return (DiscoveryResponse) call("discoverControllers", 0);
	}

	public ReturnCode bindToController(ControllerDescriptor desc) throws IOException
	{
		return (ReturnCode) call("bindToController", 0, desc);
	}

	public SAData getSAData() throws IOException
	{
		return (SAData) call("getSAData", 0);
	}

	public ObjectBundle getObjectGraph() throws IOException
	{
		return (ObjectBundle) call("getObjectGraph", 0);
	}

	/**
	 * Blocks up to cqd's maxWait seconds until the array's state differs from cqd's last known one.
	 */
	public ChangeState getChangeState(ChangeQueryDescriptor cqd) throws IOException
	{
		return (ChangeState) call("getChangeState", Math.max(0, cqd.getMaxWait()), cqd);
	}

	/**
	 * @return 1 when the password set on this client is the array's, 30 otherwise
	 */
	public ReturnCode validatePassword() throws IOException
	{
		return (ReturnCode) call("validatePassword", 0);
	}

	public CumulativeStatisticsBundleReturned getCumulativeStatisticsBundle(
			CumulativeStatisticsDescriptor d) throws IOException
	{
		return (CumulativeStatisticsBundleReturned) call("getCumulativeStatisticsBundle", 0, d);
	}

	public ReturnCode resetCumulativeStatistics() throws IOException
	{
		return (ReturnCode) call("resetCumulativeStatistics", 0);
	}

	/**
	 * @param startSeq first sequence number; -1 = the newest count entries
	 * @param count most entries to return; -1 = all
	 * @return the entries in ascending sequence order
	 */
	public MelEntryList getMelEntries(long startSeq, int count) throws IOException
	{
		return (MelEntryList) call("getMelEntries", 0, Long.valueOf(startSeq), Integer.valueOf(count));
	}

	/**
	 * Creates a point-in-time group as the descriptor says (its ref is ignored).
	 */
	public ReturnCode createPITGroup(PITGroup descriptor) throws IOException
	{
		return (ReturnCode) call("createPITGroup", 0, descriptor);
	}

	/**
	 * Changes label, repository percent, rollback count, most images and full policy of the
	 * group the descriptor's ref names.
	 */
	public ReturnCode setPITGroupParams(PITGroup descriptor) throws IOException
	{
		return (ReturnCode) call("setPITGroupParams", 0, descriptor);
	}

	/**
	 * Takes a new point-in-time image of the group.
	 */
	public ReturnCode createPIT(AbstractRef pitGroupRef) throws IOException
	{
		return (ReturnCode) call("createPIT", 0, pitGroupRef);
	}

	/**
	 * Creates a view of the descriptor's base image (its ref is ignored).
	 */
	public ReturnCode createPITView(PITView descriptor) throws IOException
	{
		return (ReturnCode) call("createPITView", 0, descriptor);
	}

	/**
	 * Changes label, access mode and access type of the view the descriptor's ref names.
	 */
	public ReturnCode setPITViewParams(PITView descriptor) throws IOException
	{
		return (ReturnCode) call("setPITViewParams", 0, descriptor);
	}

	/**
	 * Deletes a point-in-time group (with its images and views), image (with its views) or view.
	 */
	public ReturnCode deletePITObject(AbstractRef ref) throws IOException
	{
		return (ReturnCode) call("deletePITObject", 0, ref);
	}

	/**
	 * Activates or deactivates asynchronous mirroring (deactivating needs the array to have no
	 * mirror groups).
	 */
	public ReturnCode setAsyncMirroring(boolean active) throws IOException
	{
		return (ReturnCode) call("setAsyncMirroring", 0, Boolean.valueOf(active));
	}

	/**
	 * Creates an asynchronous mirror group, primary on this array, as the descriptor says.
	 */
	public ReturnCode createAMG(AMG descriptor) throws IOException
	{
		return (ReturnCode) call("createAMG", 0, descriptor);
	}

	/**
	 * @param action "suspend", "resume", "synchronize", "reverseRole" or "delete" (an empty
	 *        group only)
	 */
	public ReturnCode changeAMG(AbstractRef amgRef, String action) throws IOException
	{
		return (ReturnCode) call("changeAMG", 0, amgRef, action);
	}

	/**
	 * Adds the descriptor's local volume to its group; without a remote volume the member is
	 * incomplete.
	 */
	public ReturnCode addAMGMember(AMGMember descriptor) throws IOException
	{
		return (ReturnCode) call("addAMGMember", 0, descriptor);
	}

	/**
	 * Sets the remote volume of the incomplete member the descriptor's ref names.
	 */
	public ReturnCode setAMGMemberRemote(AMGMember descriptor) throws IOException
	{
		return (ReturnCode) call("setAMGMemberRemote", 0, descriptor);
	}

	public ReturnCode removeAMGMember(AbstractRef memberRef) throws IOException
	{
		return (ReturnCode) call("removeAMGMember", 0, memberRef);
	}

	/**
	 * Sends one request and waits for its reply; calls on one client run one at a time.
	 */
	private synchronized Object call(String op, int waitSeconds, Object... args) throws IOException
	{
		if (Trace.getTrace().isEnabled() && LOG.isLoggable(Level.FINE))
		{
			LOG.fine(op + " -> " + socket.getInetAddress().getHostAddress());
		}
		try
		{
			socket.setSoTimeout(READ_TIMEOUT_MS + waitSeconds * 1000);
			Wire.write(out, new Wire.Request(op, args, password));
			Wire.Reply reply = (Wire.Reply) Wire.read(in);
			if (reply.error != null)
			{
				throw new IOException(reply.error);
			}
			return reply.value;
		} catch (IOException e)
		{
			// The stream may be mid-message, so the connection cannot be used again.
			socket.close();
			throw e;
		}
	}
}
