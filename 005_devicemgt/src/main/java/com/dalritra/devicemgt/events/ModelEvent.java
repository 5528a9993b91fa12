/*
 * Serializable base that carries only the per-device sequence number. The number stays 0 until it
 * is set, and it is what orders the events of one array for listeners.
 */
package com.dalritra.devicemgt.events;

import java.io.Serializable;

/**
 * Base of the per-device model events the browser polls for (ArrayDataService.getEvents).
 * StorageDevice.postEvent gives each event the next sequence number of its device.
 */
public class ModelEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	private long sequenceNumber;

	public ModelEvent() {
	}

	public long getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(long seq) {
		this.sequenceNumber = seq;
	}
}
