/*
 * Event recording that a folder is moved under a target folder. It holds both ids, and toString
 * appends them to SMEvent's description.
 */
package com.dalritra.aa.arraymgt.events;

public class SMFolderMoveEvent extends SMEvent {

  String folderId;
  String targetFolderId;

	public SMFolderMoveEvent() {
	}
	
	public SMFolderMoveEvent(String folderId, String targetFolderId) {
		this.folderId = folderId;
    this.targetFolderId = targetFolderId;
	}
	
	public String getFolderId() {
		return folderId;
	}

	public String getTargetFolderId() {
		return targetFolderId;
	}

  public String toString() {
    return super.toString() + "  DeviceId:" + this.getFolderId() + "  TargetFolder:" + this.getTargetFolderId();
  }
}
