/*
 * Serializable bean for an iSCSI portal: the owning controller's id, an IP address string and a
 * TCP port.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * An iSCSI target portal of the array.
 */
public class TargetPortal implements Serializable {

	private static final long serialVersionUID = 1L;
	private String controllerId;
	private String ipAddress;
	/**
	 * Stored as an int with no range check. It is 0 until set.
	 */
	private int port;

	public TargetPortal() {
	}

	public String getControllerId() {
		return controllerId;
	}

	public void setControllerId(String controllerId) {
		this.controllerId = controllerId;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}
}
