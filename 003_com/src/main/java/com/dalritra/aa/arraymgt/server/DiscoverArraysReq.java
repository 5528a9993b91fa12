/*
 * Holds one discovery request's port scanner and device worker together with a cancellation flag
 * that callers can set and check.
 */
package com.dalritra.aa.arraymgt.server;

import com.dalritra.devicemgt.DiscoverDevicesWorker;
import com.dalritra.discovery.DiscoveryPortScanner;

public class DiscoverArraysReq {
	DiscoveryPortScanner scanner;
	DiscoverDevicesWorker discoveryWorker;

	/**
	 * Starts false, and no method here clears it, so once setCancelled has been called the request
	 * stays cancelled.
	 */
	boolean cancelled = false;

	public DiscoveryPortScanner getScanner() {
		return scanner;
	}
	public void setScanner(DiscoveryPortScanner scanner) {
		this.scanner = scanner;
	}
	public DiscoverDevicesWorker getDiscoveryWorker() {
		return discoveryWorker;
	}
	public void setDiscoveryWorker(DiscoverDevicesWorker discoveryWorker) {
		this.discoveryWorker = discoveryWorker;
	}
	/**
	 * @return the cancelled
	 */
	public boolean isCancelled() {
		return cancelled;
	}
	/**
	 * Marks this request as cancelled.
	 */
	public void setCancelled() {
		cancelled = true;
	}
}
