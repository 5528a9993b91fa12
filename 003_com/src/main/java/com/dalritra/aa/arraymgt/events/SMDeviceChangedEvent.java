/*
 * Event describing a change to one device: a password change, a new tag map or a new URL list.
 * Each constructor fills in one kind of change, and the has methods report which kinds are
 * present. Tags and URLs count as changed whenever their field is non-null, while the password
 * flag is set explicitly.
 */
package com.dalritra.aa.arraymgt.events;

import java.util.List;
import java.util.Map;

public class SMDeviceChangedEvent extends SMEvent {
  String deviceId;
  boolean pwChange = false;
  String newPassword = "";
  /**
   * Null means no tag change; any non-null map, even an empty one, makes hasTagChange true.
   */
  Map<String,String> tags = null;
  List<String> urls = null;


  public SMDeviceChangedEvent() {
  }

  public SMDeviceChangedEvent(String deviceId) {
    this.deviceId = deviceId;
  }

  public SMDeviceChangedEvent(String deviceId, boolean pwChanged) {
    this.deviceId = deviceId;
    pwChange = pwChanged;
  }

  public SMDeviceChangedEvent(String deviceId, boolean pwChanged, String newPwd) {
    this.deviceId = deviceId;
    pwChange = pwChanged;
    newPassword = newPwd;
  }
  
  public SMDeviceChangedEvent(String deviceId, Map<String, String> tags) {
    this.deviceId = deviceId;
    this.tags = tags;
  }
  
  /**
   * This is separate from the tag constructor, so a constructed event carries tags or URLs but not
   * both, unless setTags is called afterwards.
   */
  public SMDeviceChangedEvent(String deviceId, List<String> urls) {
    this.deviceId = deviceId;
    this.urls = urls;
  }
  

  public void setPasswordChange(boolean changed) {
    pwChange = changed;
  }
  
  public void setTags(Map<String, String> tags) {
    this.tags = tags;
  }
  
  public Map<String, String> getTags() {
    return tags;
  }

  public List<String> getUrls() {
    return urls;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public boolean hasPasswordChanged() {
    return pwChange;
  }

  public boolean hasTagChange() {
    return (tags != null);
  }

  public boolean hasUrlChange() {
    return (urls != null);
  }
  
  public String getNewPassword() {
    return newPassword;
  }

  public void setNewPassword(String newPassword) {
    this.newPassword = newPassword;
  }

  public String toString() {
    return super.toString() + "  DeviceId:" + this.getDeviceId() + "  PWChange:" + this.hasPasswordChanged() + "  TagChange:" + this.hasTagChange();
  }
}
