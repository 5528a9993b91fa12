package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Counts of Major Event Log entries (HardwareManagementService.getAllEventCounts).
 */
public class MelEventCount implements Serializable {

	private static final long serialVersionUID = 1L;

	public MelEventCount() {
	}
}
