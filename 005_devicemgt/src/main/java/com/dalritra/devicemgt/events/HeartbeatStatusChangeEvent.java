/*
 * Adds no fields to its parent and carries the same old and new status; listeners tell a
 * reachability change from a health change by the event class alone.
 */
package com.dalritra.devicemgt.events;

import com.dalritra.devicemgt.model.StorageSystemStatus;

/**
 * A status change caused by reachability (the array went offline or came back), not by the
 * array's health. Only this event may move an array to offline or failed in the client.
 */
public class HeartbeatStatusChangeEvent extends StorageSystemStatusChangeEvent {

	private static final long serialVersionUID = 1L;

	public HeartbeatStatusChangeEvent() {
	}

	public HeartbeatStatusChangeEvent(StorageSystemStatus oldStatus, StorageSystemStatus newStatus) {
		super(oldStatus, newStatus);
	}
}
