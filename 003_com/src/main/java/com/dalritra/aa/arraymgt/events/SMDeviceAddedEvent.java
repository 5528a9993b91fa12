/*
 * Event carrying only the id of a device that was added; the no-argument constructor leaves it
 * null.
 */
package com.dalritra.aa.arraymgt.events;

public class SMDeviceAddedEvent extends SMEvent {
    String deviceId;

	public SMDeviceAddedEvent() {
	}
	
	public SMDeviceAddedEvent(String deviceId) {
		this.deviceId = deviceId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}
}
