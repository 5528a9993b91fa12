/*
 * Adds an array of management addresses to a located component. setIp stores the given array
 * itself and getIp returns that same array, so the caller and this object share it.
 */
package com.dalritra.devicemgt.model;

/**
 * A controller of the array (slot 0 = A, 1 = B) with its management addresses.
 */
public class Controller extends LocatableObject {

	private static final long serialVersionUID = 1L;

	private String[] ip;

	public Controller() {
	}

	public Controller(String id) {
		super(id);
	}

	/**
	 * Management IP addresses of the controller.
	 */
	public String[] getIp() {
		return ip;
	}

	public void setIp(String[] ip) {
		this.ip = ip;
	}
}
