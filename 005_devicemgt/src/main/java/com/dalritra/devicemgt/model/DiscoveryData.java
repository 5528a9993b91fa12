/*
 * Serializable record of one probe result, made of three plain fields with setters. port is an int
 * that reads 0 when never set, so an unset port cannot be told apart from slot 0.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * What probing one address found: the array WWN, the controller slot that answered and the address.
 */
public class DiscoveryData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String arrayWwn;
	private int port;
	private String url;

	public DiscoveryData() {
	}

	public String getArrayWwn() {
		return arrayWwn;
	}

	public void setArrayWwn(String arrayWwn) {
		this.arrayWwn = arrayWwn;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
