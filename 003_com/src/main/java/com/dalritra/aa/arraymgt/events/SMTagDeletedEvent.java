/*
 * An SMEvent recording the removed tag key, which toString adds after SMEvent's text.
 */
package com.dalritra.aa.arraymgt.events;

/**
 * Configuration event: the tag key was deleted.
 */
public class SMTagDeletedEvent extends SMEvent {

  String tagKey;

  /**
   * Without a key, tagKey stays null and toString shows null.
   */
  public SMTagDeletedEvent() {
    super();
  }

  public SMTagDeletedEvent(String tagKey) {
    this.tagKey = tagKey;
  }

  public String toString() {
    return super.toString() + "  TagKey:" + tagKey;
  }
}
