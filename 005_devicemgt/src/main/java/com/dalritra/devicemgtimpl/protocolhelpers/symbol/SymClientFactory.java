/*
 * Keeps a ring of management paths with one current index, a list of every open connection and a
 * list of idle ones, all guarded by the instance monitor. getClient hands out an idle connection
 * or opens a new one, walking the ring on failure. Callers then give it back with release or drop
 * it with failed, which clears the idle ones and advances the ring. Opening runs outside the lock,
 * so a slow connect does not block other callers, and the stored password is set on each new
 * connection.
 */
package com.dalritra.devicemgtimpl.protocolhelpers.symbol;

import com.dalritra.devicemgt.ByteUtils;

import devmgr.versioned.symbol.AccessibleController;
import devmgr.versioned.symbol.ControllerDescriptor;
import devmgr.versioned.symbol.DiscoveryResponse;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Owns the protocol connections of one array. Connections go to the current management path;
 * when one fails the next path in the list becomes current, so calls fail over between the
 * controllers (see FTSymbolCall). A call takes a connection of its own for its duration (a
 * change-state query may wait on the array for many seconds); a finished call leaves its
 * connection open for the next one. The password is applied to every connection.
 */
public class SymClientFactory {

	/** Port every controller (and in-band host agent) answers on */
	public static final int SYMBOL_PORT = 2463;

	/** Idle connections kept open for later calls (getRawClient() is the one) */
	private static final int MAX_IDLE = 1;

	private final ManagementPath[] paths;
	/**
	 * Index into paths; only nextPath changes it, wrapping from the last path to the first.
	 */
	private int currentPath = 0;
	/** Open connections not in use, most recently used last */
	private final LinkedList<SYMbolAPIClientV1> idle = new LinkedList<SYMbolAPIClientV1>();
	/** Every open connection */
	private final List<SYMbolAPIClientV1> open = new ArrayList<SYMbolAPIClientV1>();
	private String password;

	public SymClientFactory(ManagementPath[] paths) {
		this.paths = paths;
	}

	/**
	 * Sets the password sent with every call; open connections use it from their next call on.
	 */
	public synchronized void setPasswordToUse(String password) {
		// Applied to every open connection, idle or in use, and kept for connections opened later.
		this.password = password;
		for (SYMbolAPIClientV1 c : open)
			c.setPassword(password);
	}

	public synchronized ManagementPath getCurrentPath() {
		return paths[currentPath];
	}

	public ManagementPath[] getPathList() {
		return paths;
	}

	/**
	 * @return the most recently used idle connection, or null when none is open and idle
	 */
	public synchronized SYMbolAPIClientV1 getRawClient() {
		// The connection is returned without being taken, so it stays in the idle list.
		return idle.isEmpty() ? null : idle.getLast();
	}

	/**
	 * Opens a connection now, trying every path from the current one on. When no path answers
	 * the factory stays unconnected and the next call tries again.
	 */
	public void connect() {
		try {
			// A fresh connection is released at once, so it becomes the idle one getRawClient
			// returns.
			release(getClient());
		} catch (IOException e) {
			// nothing reachable now; getClient is retried by the next call
		}
	}

	/**
	 * Closes the given connection (null is ignored).
	 */
	public synchronized void close(SYMbolAPIClientV1 toClose) {
		if (toClose == null)
			return;
		idle.remove(toClose);
		open.remove(toClose);
		try {
			toClose.close();
		} catch (IOException e) {
			// closing a dead connection
		}
	}

	/**
	 * Takes a connection for one call: an idle one, else a new one. A new one is opened on the
	 * current path, else on the next paths in turn; the first that answers becomes current.
	 * 
	 * @throws IOException the last connection error when no path answers
	 */
	SYMbolAPIClientV1 getClient() throws IOException {
		ManagementPath path;
		synchronized (this) {
			// Idle connections are reused most recent first, without checking that they are still
			// alive.
			if (!idle.isEmpty())
				return idle.removeLast();
			path = paths[currentPath];
		}
		IOException lastError = null;
		// At most one try per path; e.g. with paths A, B, C and A current, failures on A and B
		// leave C current, and if C answers it stays current.
		for (int i = 0; i < paths.length; i++) {
			try {
				SYMbolAPIClientV1 c = open(path);
				synchronized (this) {
					c.setPassword(password);
					open.add(c);
				}
				return c;
			} catch (IOException e) {
				lastError = e;
				synchronized (this) {
					// Another thread may have advanced the ring meanwhile; advancing only while
					// the path just tried is still current keeps two failures on one path from
					// skipping a good path.
					if (paths[currentPath] == path)
						nextPath();
					path = paths[currentPath];
				}
			}
		}
		throw lastError != null ? lastError : new IOException("No management path");
	}

	/**
	 * Gives back a connection after a call that did not fail.
	 */
	synchronized void release(SYMbolAPIClientV1 c) {
		// A connection already closed through failed or close is not put back, so a late release
		// is ignored.
		if (!open.contains(c))
			return;
		idle.addLast(c);
		// With MAX_IDLE at 1, the older idle connection is closed and the newest kept.
		while (idle.size() > MAX_IDLE)
			close(idle.getFirst());
	}

	/**
	 * Drops a connection whose call failed, with the idle connections of the same path, and makes
	 * the next path current.
	 */
	synchronized void failed(SYMbolAPIClientV1 failedClient) {
		// A connection that was already closed does not advance the path again, so one failure
		// moves the ring only once.
		boolean wasOpen = open.contains(failedClient);
		close(failedClient);
		if (wasOpen) {
			// All idle connections are closed, so the next call opens a new one on the new current
			// path.
			while (!idle.isEmpty())
				close(idle.getFirst());
			nextPath();
		}
	}

	int getPathCount() {
		return paths.length;
	}

	private void nextPath() {
		currentPath = (currentPath + 1) % paths.length;
	}

	/**
	 * Connects to the path's address. An in-band path is bound to the controller of the array
	 * with the path's WWN among those the host agent reaches.
	 */
	private SYMbolAPIClientV1 open(ManagementPath path) throws IOException {
		SYMbolAPIClientV1 c = new SYMbolAPIClientV1(InetAddress.getByName(path.getIPAddress()), SYMBOL_PORT, true);
		// Only in-band paths with a WWN are bound; any other connection talks to whatever answers
		// at the address.
		if (path.isInband() && path.getArrayWwn() != null) {
			try {
				bindToArray(c, path.getArrayWwn());
			} catch (IOException e) {
				try {
					// The connection is closed before the error is rethrown; it was never added to
					// open, so nothing else would close it.
					c.close();
				} catch (IOException e2) {
					// already failing
				}
				throw e;
			}
		}
		return c;
	}

	private void bindToArray(SYMbolAPIClientV1 c, String arrayWwn) throws IOException {
		DiscoveryResponse resp = c.discoverControllers();
		// Every controller of the array with the WWN is tried in turn until a bind returns 1. The
		// hex WWN comparison ignores case.
		for (AccessibleController controller : resp.getControllers()) {
			String wwn = ByteUtils.getHexString(controller.getSaId().getWorldWideName());
			if (wwn.equalsIgnoreCase(arrayWwn)) {
				ControllerDescriptor desc = new ControllerDescriptor();
				desc.setControllerRef(controller.getThisController());
				desc.setSaId(controller.getSaId());
				ReturnCode ret = c.bindToController(desc);
				if (ret.getValue() == 1)
					return;
			}
		}
		// No matching controller or no successful bind becomes an IOException, so getClient moves
		// on to the next path.
		throw new IOException("Array " + arrayWwn + " not reachable through " + c);
	}
}
