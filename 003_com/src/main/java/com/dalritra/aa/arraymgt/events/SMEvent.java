/*
 * Base event for state-manager changes, carried on GWT's event bus and serializable. Subclasses
 * inherit getAssociatedType, so they all share one TYPE, and a single handler registration
 * receives every kind. dispatch hands each event to configChange, where the handler must check the
 * concrete class. The sequence number, receive time, session, client address and client uuid
 * travel with every event, and compareTo orders events by sequence number alone.
 */
package com.dalritra.aa.arraymgt.events;

import com.google.gwt.event.shared.GwtEvent;

import java.io.Serializable;
import java.util.Date;

public class SMEvent extends GwtEvent<SMEventHandler> implements Serializable {

    /**
     * A single static TYPE shared by this class and every subclass that inherits
     * getAssociatedType.
     */
    public static Type<SMEventHandler> TYPE = new Type<SMEventHandler>();

    private Date recievedTimestamp;
    private long sequenceNumber;
    private String sessionId;
    private String clientAddr;
    private String clientUuid;
    
    public SMEvent() { }

    public SMEvent(long seqNum, Date time) {
        setSequenceNumber(seqNum);
        setRecievedTimestamp(time);
    }

    public SMEvent(String origUuid, long seqNum, Date time) {
      setSequenceNumber(seqNum);
      setRecievedTimestamp(time);
      this.clientUuid = origUuid;   // Keep track of who sent the event.
    }


    public long getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public Date getRecievedTimestamp() {
        return recievedTimestamp;
    }

    public void setRecievedTimestamp(Date recievedTimestamp) {
        this.recievedTimestamp = recievedTimestamp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getClientUuid() {
      return clientUuid;
    }
    
    public void setClientUuid(String uuid) {
      this.clientUuid = uuid;
    }

    public String getClientAddr() {
      return clientAddr;
    }
    
    public void setClientAddr(String addr) {
      this.clientAddr = addr;
    }

    /**
     * Compares sequence numbers only: 5 against 7 gives -1, 7 against 5 gives 1, and equal numbers
     * give 0 whatever the timestamps.
     */
    public int compareTo(SMEvent other) {
        int ret = 0;
        if(this.sequenceNumber < other.sequenceNumber) ret = -1;
        else if(this.sequenceNumber > other.sequenceNumber) ret = 1;
        return ret;
    }

    @Override
    public Type<SMEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(SMEventHandler handler) {
        handler.configChange(this);
    }

    public String toString() {
      String s = this.getClass().getName();
      // Keeps the simple class name, so com.dalritra.aa.arraymgt.events.SMFolderAddedEvent becomes
      // SMFolderAddedEvent. With no dot, lastIndexOf gives -1 and the whole name is kept.
      s = s.substring(s.lastIndexOf('.') + 1);
      s += "  Seq#" + this.getSequenceNumber() + "  Time:" + this.getRecievedTimestamp() + " ClientId:" + this.clientUuid
              + "  SessionId:" + this.sessionId;
      return s;
    }
}
