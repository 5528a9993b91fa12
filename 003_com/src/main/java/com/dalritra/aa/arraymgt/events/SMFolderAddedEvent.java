/*
 * Event carrying the id of a newly added folder, which toString appends to SMEvent's description;
 * the no-argument constructor leaves the id null.
 */
package com.dalritra.aa.arraymgt.events;

public class SMFolderAddedEvent extends SMEvent {
  String folderId;

	public SMFolderAddedEvent() {
	}

	public SMFolderAddedEvent(String id) {
    this.folderId = id;
	}

  public String getFolderId() {
    return folderId;
  }

  public String toString() {
    return super.toString() + "  FolderId:" + this.getFolderId();
  }

}
