/*
 * Event for a changed folder, optionally holding its old and new names so listeners can tell a
 * rename from other changes.
 */
package com.dalritra.aa.arraymgt.events;

public class SMFolderChangedEvent extends SMEvent {
  String id;
  String oldName, newName;

  public SMFolderChangedEvent() {
  }

  public SMFolderChangedEvent(String id) {
    this.id = id;
  }

  public SMFolderChangedEvent(String id, String oldName) {
    this(id);
    this.oldName = oldName;
  }

  public SMFolderChangedEvent(String id, String oldName, String newName) {
    this(id);
    this.oldName = oldName;
    this.newName = newName;
  }

  public String getFolderId() {
    return id;
  }

  /**
   * True only when both names are set and differ: (f1, A, B) gives true, while (f1, A, A) gives
   * false, as do the one- and two-argument constructors.
   */
  public boolean hasNameChange() {
    if ((newName != null) && (oldName != null) && !newName.equals(oldName)) {
      return true;
    }
    return false;
  }

  public String toString() {
    return super.toString() + "  FolderId:" + this.getFolderId() + "  NameChange:" + this.hasNameChange();
  }
}
