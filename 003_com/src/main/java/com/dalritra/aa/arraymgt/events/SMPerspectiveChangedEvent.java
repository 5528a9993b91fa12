/*
 * Event for a changed perspective, holding its id, optional old and new names, and a tag-change
 * flag. The constructors chain, so each longer one builds on the shorter.
 */
package com.dalritra.aa.arraymgt.events;

public class SMPerspectiveChangedEvent extends SMEvent {
  String id;
  String oldName, newName;
  boolean hasTagChange = false;

  public SMPerspectiveChangedEvent() {
  }

  public SMPerspectiveChangedEvent(String id) {
    this.id = id;
  }

  public SMPerspectiveChangedEvent(String id, String oldName) {
    this(id);
    this.oldName = oldName;
  }

  public SMPerspectiveChangedEvent(String id, String oldName, String newName) {
    this(id);
    this.oldName = oldName;
    this.newName = newName;
  }

  /**
   * The ruleChange argument sets the tag-change flag, which setTagChange can also set or clear
   * later.
   */
  public SMPerspectiveChangedEvent(String id, String oldName, String newName, boolean ruleChange) {
    this(id, oldName, newName);
    this.hasTagChange = ruleChange;
  }

  public void setTagChange(boolean changed) {
    this.hasTagChange = changed;
  }

  public String getPerspectiveId() {
    return id;
  }

  /**
   * Needs both names set and different: (p1, X, Y) gives true, and a missing name gives false.
   */
  public boolean hasNameChange() {
    if ((newName != null) && (oldName != null) && !newName.equals(oldName)) {
      return true;
    }
    return false;
  }

  public boolean hasTagChange() {
    return hasTagChange;
  }

  public String toString() {
    return super.toString() + "  Pid:" + this.getPerspectiveId() + "  NameChange:" + this.hasNameChange() + "  TagChange:" + this.hasTagChange();
  }
}
