/*
 * An SMEvent that also carries the affected tag key; toString appends that key to SMEvent's own
 * text.
 */
package com.dalritra.aa.arraymgt.events;

/**
 * Configuration event: the tag key was added.
 */
public class SMTagAddedEvent extends SMEvent {

  String tagKey;

  /**
   * This form leaves tagKey null, so toString prints "TagKey:null".
   */
  public SMTagAddedEvent() {
    super();
  }

  public SMTagAddedEvent(String tagKey) {
    this.tagKey = tagKey;
  }

  public String toString() {
    return super.toString() + "  TagKey:" + tagKey;
  }
}
