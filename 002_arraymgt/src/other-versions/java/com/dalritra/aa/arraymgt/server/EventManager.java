/*
 * Keeps a bounded in-memory queue of the most recent events, numbering each one, and lets polling
 * clients fetch what they have not yet seen. addEvent stamps an event, appends it and fires it on
 * a local event bus to server-side handlers added through addSMEventHandler. A single instance is
 * reached through getInstance.
 */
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
 * Handles posting events and allowing the client to fetch event data.
 *
 */
public class EventManager {

	/**
	 * Cap on retained events; once it is reached, each new event evicts the oldest from the head
	 * of the list.
	 */
	protected static int MAXEVENTCOUNT = 100;

	/**
	 * Starts at 1, so getLatestEventId returns 0 before any event is added.
	 */
	protected long nextEventNumber = 1;

	protected SimpleEventBus eventBus = new SimpleEventBus();

	LinkedList<SMEvent> eventList = new LinkedList<SMEvent>();

	protected EventManager() {
	}

	public SMEvent addEvent(HttpServletRequest req, String clientUuid, SMEvent newEvent) {
		// Locks eventBus, then eventList. The event is fired after the list lock is released but
		// still under the bus lock. Pollers are therefore not blocked during dispatch, and handler
		// registration cannot interleave with firing.
		synchronized (eventBus) {
		synchronized (eventList) {
			if (eventList.size() >= MAXEVENTCOUNT) {
				eventList.remove();
			}
			newEvent.setSequenceNumber(nextEventNumber++);
			newEvent.setRecievedTimestamp(new Date());

			if (req != null) {
				HttpSession session = req.getSession();
				newEvent.setSessionId(session.getId());
				newEvent.setClientAddr(req.getRemoteAddr());
			}

			newEvent.setClientUuid(clientUuid);
			eventList.add(newEvent);
		}
		eventBus.fireEvent(newEvent);
		return newEvent;
		}
	}

	public List<SMEvent> getLatestEvents(HttpServletRequest req, long lastKnownNum) {
		List<SMEvent> events = new ArrayList<SMEvent>();

		synchronized (eventList) {
			boolean missedEvent = false;
			// A negative number means the client has no history: it gets a sync event carrying the
			// latest id, followed by every retained event. Otherwise a gap larger than the cap
			// returns an empty list. For example, next 250 and last known 140 gives 110 > 100,
			// while last known 150 returns events 151 to 249.
			if (lastKnownNum >= 0) {
				missedEvent = nextEventNumber - lastKnownNum > MAXEVENTCOUNT;
			} else {
				SMSyncEvent e = new SMSyncEvent(nextEventNumber - 1, new Date());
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
		synchronized (eventList) {
			return nextEventNumber - 1;
		}
	}

	public static EventManager getInstance() {
		return EventManagerImpl.eventMgr;
	}

	public HandlerRegistration addSMEventHandler(SMEventHandler handler) {
		synchronized (eventBus) {
			return eventBus.addHandler(SMEvent.TYPE, handler);
		}
	}

	// Initialization-on-demand holder
	@SuppressWarnings("synthetic-access")
	private static class EventManagerImpl {
		/**
		 * Built when getInstance first touches the holder class; the JVM's class initialization
		 * creates it exactly once.
		 */
		public static EventManager eventMgr = new EventManager();
	}

}
