/*
 * Event carrying only the id of a deleted device; the no-argument constructor leaves it null.
 */
package com.dalritra.aa.arraymgt.events;

public class SMDeviceDeletedEvent extends SMEvent {
  String deviceId;

  public SMDeviceDeletedEvent() {
  }

  public SMDeviceDeletedEvent(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getDeviceId() {
    return deviceId;
  }
}
