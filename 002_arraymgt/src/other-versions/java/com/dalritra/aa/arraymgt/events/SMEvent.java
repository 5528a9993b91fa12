/*
 * Carries one event from the server-side queue to the client and dispatches it to registered
 * handlers. The server assigns a sequence number, receive time, session id, client address and
 * client id. Only the sequence number decides ordering and equality. Every instance shares the
 * single TYPE, so one SMEventHandler registration receives them through configChange.
 */
package com.dalritra.aa.arraymgt.events;

import com.google.gwt.event.shared.GwtEvent;

import java.io.Serializable;
import java.util.Date;

/**
 *
 * Base class for events in the Storage Manager UI.  This class supports a simple event processing system.
 * Events are queued on the server.  The client fetches these events and fires to it's various listeners.
 * 
 */
public class SMEvent extends GwtEvent<SMEventHandler> implements Serializable {

	/**
	 * Static and shared, so subclasses that do not override getAssociatedType reach the same
	 * handlers.
	 */
	public static Type<SMEventHandler> TYPE = new Type<SMEventHandler>();

	private Date recievedTimestamp;

	private long sequenceNumber;

	private String sessionId;

	private String clientAddr;

	private String clientUuid;

	public SMEvent() {
	}

	public SMEvent(long seqNum, Date time) {
		this.setSequenceNumber(seqNum);
		setRecievedTimestamp(time);
	}

	public SMEvent(String clientUuid, long seqNum, Date time) {
		this.setSequenceNumber(seqNum);
		setRecievedTimestamp(time);
		this.clientUuid = clientUuid;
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
	 * Orders by sequence number using comparisons instead of subtraction, so the long difference
	 * is never narrowed to an int; e.g. 5 against 7 gives -1, and 7 against 7 gives 0.
	 */
	public int compareTo(SMEvent o) {
		int ret = 0;
		if (this.sequenceNumber < o.sequenceNumber) {
			ret = -1;
		} else if (this.sequenceNumber > o.sequenceNumber) {
			ret = 1;
		}
		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so an SMEvent and a subclass instance with the
		// same number are not equal. Timestamp, session and client fields are ignored.
		if (getClass() != obj.getClass())
			return false;
		SMEvent other = (SMEvent) obj;
		if (sequenceNumber != other.sequenceNumber)
			return false;
		return true;
	}

	@Override
	public Type<SMEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(SMEventHandler handler) {
		handler.configChange(this);
	}

	@Override
	public String toString() {
		String s = this.getClass().getName();
		// Keeps only the simple class name, e.g. the package-qualified name of SMSyncEvent becomes
		// SMSyncEvent.
		s = s.substring(s.lastIndexOf('.') + 1);
		s = s + "  Seq#" + getSequenceNumber() + "  Time:" + getRecievedTimestamp() + " ClientId:" + clientUuid + "  SessionId:" + sessionId;
		return s;
	}

}
