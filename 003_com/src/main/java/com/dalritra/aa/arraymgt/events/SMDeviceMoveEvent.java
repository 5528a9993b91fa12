/*
 * Event recording that a device is moved into a target folder. It holds both ids, and toString
 * appends them to SMEvent's description.
 */
package com.dalritra.aa.arraymgt.events;

public class SMDeviceMoveEvent extends SMEvent {
  String deviceId;
  String targetFolderId;

	public SMDeviceMoveEvent() {
	}
	
	public SMDeviceMoveEvent(String deviceId, String targetFolderId) {
		this.deviceId = deviceId;
    this.targetFolderId = targetFolderId;
	}
	
	public String getDeviceId() {
		return deviceId;
	}

	public String getTargetFolderId() {
		return targetFolderId;
	}

  public String toString() {
    return super.toString() + "  DeviceId:" + this.getDeviceId() + "  TargetFolder:" + this.getTargetFolderId();
  }
}
