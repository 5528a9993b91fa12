/*
 * Holds the status before and after a change, both set only by the two-argument constructor. The
 * no-argument constructor leaves both null, so readers must allow for null statuses.
 * HeartbeatStatusChangeEvent reuses these fields.
 */
package com.dalritra.devicemgt.events;

import com.dalritra.devicemgt.model.StorageSystemStatus;

/**
 * The status the array reports changed.
 */
public class StorageSystemStatusChangeEvent extends ModelEvent {

	private static final long serialVersionUID = 1L;

	private StorageSystemStatus oldStatus;
	private StorageSystemStatus newStatus;

	public StorageSystemStatusChangeEvent() {
	}

	public StorageSystemStatusChangeEvent(StorageSystemStatus oldStatus, StorageSystemStatus newStatus) {
		this.oldStatus = oldStatus;
		this.newStatus = newStatus;
	}

	public StorageSystemStatus getOldStatus() {
		return oldStatus;
	}

	public StorageSystemStatus getNewStatus() {
		return newStatus;
	}
}
