/*
 * Carries two counters, the total number of log entries and the critical ones, as a serializable
 * bean.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Counts of Major Event Log entries (HardwareManagementService.getAllEventCounts).
 */
public class MelEventCount implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Both counters are plain ints that start at 0. The setters store any value without checks.
	 */
	private int total;
	private int critical;

	public MelEventCount() {
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCritical() {
		return critical;
	}

	public void setCritical(int critical) {
		this.critical = critical;
	}
}
