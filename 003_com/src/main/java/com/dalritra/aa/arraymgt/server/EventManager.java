package com.dalritra.aa.arraymgt.server;

import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.arraymgt.events.SMSyncEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Keeps the newest MAXEVENTCOUNT events for clients that poll by sequence number. Each event is
 * also fired on a local event bus.
 */
public class EventManager {
	// singleton class
	protected static EventManager instance = null;

	protected static int MAXEVENTCOUNT = 100;
	/**
	 * Sequence numbers start at 1 and grow by one per event, so nextEventNumber - 1 is the newest
	 * number issued.
	 */
	protected long nextEventNumber = 1;
	protected long transactionId = 0;
	protected SimpleEventBus eventBus = new SimpleEventBus();
	
	LinkedList<SMEvent> eventList = new LinkedList<SMEvent>();
	
	protected EventManager () {
		super();
	}
	
	public SMEvent addEvent(HttpServletRequest req, String clientUuid, SMEvent _event) {
		synchronized(eventBus) {
		synchronized(eventList) {
			if (eventList.size() >= MAXEVENTCOUNT) {
				// Dropping the oldest event keeps the queue at no more than MAXEVENTCOUNT entries.
				eventList.remove(); // remove oldest event if the Q is full
			}
			_event.setSequenceNumber(nextEventNumber ++);
			_event.setRecievedTimestamp(new Date());
			// add more info from requestor (session information and IP address
			HttpSession session = req.getSession();
			_event.setSessionId(session.getId());
			_event.setClientAddr(req.getRemoteAddr());
			_event.setClientUuid(clientUuid);
			eventList.add(_event); // Add last
		}
		// Fired outside the eventList lock, so handlers run without holding up pollers. The
		// eventBus lock keeps the bus single-threaded and events in sequence order.
		eventBus.fireEvent(_event);
		return _event;
		}
	}

	/**
	 * A negative lastKnownNum asks for a resync. A sync event carrying the newest number comes
	 * first, followed by every queued event.
	 */
	public List<SMEvent> getLatestEvents(HttpServletRequest req, long lastKnownNum) {
		List<SMEvent> events = new ArrayList<SMEvent>();
		synchronized(eventList) {
			// check if this session has missed some events.
			boolean missedEvent = false;

			if (lastKnownNum >= 0) {
				// Example: nextEventNumber 250 and lastKnownNum 140 give a gap of 110 > 100. Older
				// events are gone, so an empty list is returned.
				missedEvent = (nextEventNumber - lastKnownNum) > MAXEVENTCOUNT;			
			} else {
				// reset case where the client is askig for all previous events
				SMSyncEvent e = new SMSyncEvent((nextEventNumber -1), new Date());
				HttpSession session = req.getSession();
				e.setSessionId(session.getId());
				e.setClientAddr(req.getRemoteAddr());
				events.add(e);
			}
			if (!missedEvent) {
				for (SMEvent event : eventList) {
					if (event.getSequenceNumber() > lastKnownNum) {
						events.add(event);
					}
				}
			}
		}
		return events;
	}

	public long getLatestEventId() {
		return nextEventNumber - 1;
	}
	
	public static EventManager getInstance() {
		if (instance == null) {
			instance = new EventManager();
		}
		return instance;
	}
	
	public HandlerRegistration addSMEventHandler(SMEventHandler _handler) {
		synchronized(eventBus) {
			return eventBus.addHandler(SMEvent.TYPE, _handler);
		}
	}
}
