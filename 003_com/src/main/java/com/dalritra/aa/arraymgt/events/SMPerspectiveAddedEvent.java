/*
 * Event carrying only the id of a newly added perspective, read through getPerspectiveId.
 */
package com.dalritra.aa.arraymgt.events;

public class SMPerspectiveAddedEvent extends SMEvent {

  String id;

	public SMPerspectiveAddedEvent() {
	}

	public SMPerspectiveAddedEvent(String id) {
    this.id = id;
	}

  public String getPerspectiveId() {
    return id;
  }
}
