package com.dalritra.aa.arraymgt.events;

import java.util.Date;

/** Event signalling a state synchronization.
 */
public class SMSyncEvent extends SMEvent {

  // NOTE:  The sync event carries no additional info except that it was a sync event.
	public SMSyncEvent() {
	}

  /**
   * The only subclass here that passes sequence number and time to SMEvent.
   */
  public SMSyncEvent(long seqNum, Date time) 
  {
    super(seqNum, time);
  }

}
