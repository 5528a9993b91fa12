/*
 * Holds the current graph and password behind one monitor, so a reader always sees a reference
 * some setter stored whole. The graph is handed out as stored, not copied, so readers share it
 * with every other reader.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import devmgr.versioned.symbol.ObjectBundle;

/**
 * Latest object graph of one array plus the password it was read with. The refresh thread swaps
 * the graph; the services read it.
 */
public class ObjectBundleCache2 {

	private ObjectBundle objectBundle;
	private String password;

	public ObjectBundleCache2(ObjectBundle initial, String password) {
		this.objectBundle = initial;
		this.password = password;
	}

	public synchronized ObjectBundle getObjectBundle() {
		return objectBundle;
	}

	public synchronized void setObjectBundle(ObjectBundle bundle) {
		this.objectBundle = bundle;
	}

	public synchronized String getPassword() {
		return password;
	}

	public synchronized void setPassword(String password) {
		this.password = password;
	}
}
