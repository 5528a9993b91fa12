package com.dalritra.devicemgtimpl.protocolhelpers.symbol;

import com.dalritra.devicemgt.ByteUtils;

import devmgr.versioned.symbol.AccessibleController;
import devmgr.versioned.symbol.ControllerDescriptor;
import devmgr.versioned.symbol.DiscoveryResponse;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.io.IOException;
import java.net.InetAddress;

/**
 * Owns the protocol client of one array. It holds one connection at a time, on the current
 * management path; when a connection fails the next path in the list becomes current, so calls
 * fail over between the controllers (see FTSymbolCall). The password is applied to every client
 * it opens.
 */
public class SymClientFactory {

	/** Port every controller (and in-band host agent) answers on */
	public static final int SYMBOL_PORT = 2463;

	private final ManagementPath[] paths;
	private int currentPath = 0;
	private SYMbolAPIClientV1 client;
	private String password;

	public SymClientFactory(ManagementPath[] paths) {
		this.paths = paths;
	}

	/**
	 * Sets the password sent with every call; an open connection uses it from its next call on.
	 */
	public synchronized void setPasswordToUse(String password) {
		this.password = password;
		if (client != null)
			client.setPassword(password);
	}

	public synchronized ManagementPath getCurrentPath() {
		return paths[currentPath];
	}

	public ManagementPath[] getPathList() {
		return paths;
	}

	/**
	 * @return the open client, or null when no connection is open
	 */
	public synchronized SYMbolAPIClientV1 getRawClient() {
		return client;
	}

	/**
	 * Opens a connection now, trying every path from the current one on. When no path answers
	 * the factory stays unconnected and the next call tries again.
	 */
	public void connect() {
		try {
			getClient();
		} catch (IOException e) {
			// nothing reachable now; getClient is retried by the next call
		}
	}

	/**
	 * Closes the given client; when it is the open one the factory becomes unconnected.
	 */
	public synchronized void close(SYMbolAPIClientV1 toClose) {
		if (toClose == null)
			return;
		if (toClose == client)
			client = null;
		try {
			toClose.close();
		} catch (IOException e) {
			// closing a dead connection
		}
	}

	/**
	 * Returns the open client, connecting when there is none. Each path is tried once, starting
	 * with the current one; the first that answers becomes the current path.
	 * 
	 * @throws IOException the last connection error when no path answers
	 */
	synchronized SYMbolAPIClientV1 getClient() throws IOException {
		if (client != null)
			return client;
		IOException lastError = null;
		for (int i = 0; i < paths.length; i++) {
			try {
				client = open(paths[currentPath]);
				return client;
			} catch (IOException e) {
				lastError = e;
				nextPath();
			}
		}
		throw lastError != null ? lastError : new IOException("No management path");
	}

	/**
	 * Drops a client whose connection failed and makes the next path current.
	 */
	synchronized void failed(SYMbolAPIClientV1 failedClient) {
		if (failedClient == client) {
			close(failedClient);
			nextPath();
		} else {
			close(failedClient);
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
		c.setPassword(password);
		if (path.isInband() && path.getArrayWwn() != null) {
			try {
				bindToArray(c, path.getArrayWwn());
			} catch (IOException e) {
				try {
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
		throw new IOException("Array " + arrayWwn + " not reachable through " + c);
	}
}
