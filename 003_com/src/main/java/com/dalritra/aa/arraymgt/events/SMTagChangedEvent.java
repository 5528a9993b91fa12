/*
 * Event for a change to the tag named by tagKey: a rename, given by a non-null newName, and any of
 * three value flags. The flags start false, their setters only ever set them to true, and they can
 * be combined. toString lists whichever of these apply.
 */
package com.dalritra.aa.arraymgt.events;

public class SMTagChangedEvent extends SMEvent {
  
  String tagKey;
  String newName = null;
  boolean valueAdded = false;
  boolean valueDeleted = false;
  boolean valueChanged = false;
  
  public SMTagChangedEvent() {
    super();
    
  }

  public SMTagChangedEvent(String tagKey) {
    this.tagKey = tagKey;
  }

  public SMTagChangedEvent(String tagKey, String newName) {
    this(tagKey);
    this.newName = newName;
  }

  public String getTagKey() {
    return tagKey;
  }


  /**
   * Any non-null newName counts, since no old name is kept to compare against.
   */
  public boolean hasNameChange() {
    if (this.newName != null)  return true;
    return false;
  }

  public String getNewName() {
    return this.newName;
  }
  
  public boolean hasValueAdded() {
    return this.valueAdded;
  }

  public boolean hasValueDeleted() {
    return this.valueDeleted;
  }

  public boolean hasValueChanged() {
    return this.valueChanged;
  }
  
  public void setValueAdded() {
    this.valueAdded = true;
  }

  public void setValueDeleted() {
    this.valueDeleted = true;
  }
  
  public void setValueChanged() {
    this.valueChanged = true;
  }

  /**
   * Appends only what is set, in the order name, added, deleted, changed. For example, key k with
   * only valueAdded ends in "TagKey:k  Value: Added".
   */
  public String toString() {
    return super.toString() + "  TagKey:" + tagKey + 
        ( (this.newName != null) ?   ("  NewName:" + newName) : "" ) + 
        (this.valueAdded ? "  Value: Added" : "") + 
        (this.valueDeleted ? "  Value: Deleted" : "") + 
        (this.valueChanged ? "  Value: Changed" : "");
  }
}
