/*
 * Carries no data beyond the sequence number; its class alone tells listeners to reload.
 */
package com.dalritra.devicemgt.events;

/**
 * Marker event: volumes, snapshots or storage pools of the array changed; views of them reload.
 */
public class VolumeTreeEvent extends ModelEvent {

	private static final long serialVersionUID = 1L;

	public VolumeTreeEvent() {
	}
}
