/*
 * Event carrying only the id of a deleted folder, read through getFolderId.
 */
package com.dalritra.aa.arraymgt.events;

public class SMFolderDeletedEvent extends SMEvent {
  String id;

  public SMFolderDeletedEvent() {
  }

  public SMFolderDeletedEvent(String id) 
  {
    this.id = id;
  }
  
  public String getFolderId() {
    return id;
  }

}
