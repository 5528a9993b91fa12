/*
 * Event carrying only the id of a deleted perspective; the no-argument constructor leaves it null.
 */
package com.dalritra.aa.arraymgt.events;

public class SMPerspectiveDeletedEvent extends SMEvent {

  String id;

  public SMPerspectiveDeletedEvent() {
  }

  public SMPerspectiveDeletedEvent(String id) 
  {
    this.id = id;
  }
  
  public String getPerspectiveId() {
    return id;
  }
}
