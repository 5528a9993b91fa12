/*
 * Polls the server for two event streams and passes them on to the client. Each check makes two
 * asynchronous calls. One fetches model events per array id, resuming after the number stored for
 * that id. The other fetches configuration events, resuming after a single counter. Whichever
 * reply or failure arrives first re-arms a one-shot timer for the next check, so polling keeps
 * going after errors. Model events go to the registered listeners and configuration events go out
 * on a private event bus. init creates one shared instance, and getInstance returns it.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.arraymgt.events.SMSyncEvent;
import com.dalritra.aa.gwt.common.ui.UIMediator;
import com.dalritra.aa.gwt.common.ui.UIMediatorWorker;
import com.dalritra.aa.gwt.common.ui.util.UUID;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.events.ModelEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the Array Management UI Mediator. It periodically polls the server for 
 * events and sends them out to all listeners.
 * 
 * A single instance is created through init().
 */
public class ArrayMgtUIMediator extends UIMediator {

	/**
	 * Maps an array id to the highest model-event sequence number seen for it. The whole map is
	 * sent with every check, so only ids present here are polled. New entries start at -1.
	 */
	Map<String,Long> mapOfLastEventSequenceNumbers = new HashMap<String,Long>();
	protected List<ModelEventListener> modelListeners = new ArrayList<ModelEventListener>();

	protected final List<SMEventHandler> arrayListeners = new ArrayList<SMEventHandler>();

	private Timer eventCheckTimer;
	private Object kickTimerLock = new Object();		///< lock to kick the event check timer.
	private boolean needsTimerKick = true;				///< when a timer check is initiated, no need to kick the check again after expiration
	/**
	 * Milliseconds from the first reply of one check to the start of the next, so 15 seconds.
	 */
	private int REFRESH_DELAY = 15000;
	
	private final ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT.create(ArrayDataService.class);

	/**
	 * Highest configuration-event sequence number seen so far; -1 asks for every event on the
	 * first check.
	 */
	private long lastConfigEvent = -1;
	private SimpleEventBus smEventBus = new SimpleEventBus();
	private String clientUuid;
	
	public ArrayMgtUIMediator(UIMediatorWorker worker) {
		super(worker);
		// One-shot timer: kickEventTimer schedules a single run, and the replies of that run
		// schedule the next one.
		eventCheckTimer = new Timer() {
 			@Override
			public void run() {
 				doEventCheck();
			}
		};
		
		// Id for this client, sent with every command issued through CommandOperations.
		clientUuid = UUID.uuid(8);
		
		// Polling starts as soon as the mediator is built, without waiting for the timer.
		doEventCheck();
	}

	/**
	 * We want to check immediately cancel the existing timer and do one right now.
	 */
	public void doEventCheckNow() {
		synchronized(kickTimerLock) {
			// Drops any pending run so that an early second check does not follow this immediate
			// one.
			eventCheckTimer.cancel();
		}
		doEventCheck();
	}

	/**
	 * Asynchronously go get events from the server and react to them when they come back.
	 */
	private void doEventCheck() {
		synchronized(kickTimerLock) {
			// Lets the next kickEventTimer schedule again. All later callers in this check find
			// the flag cleared, so one check leads to exactly one next check.
			needsTimerKick = true;
		}

		service.getEvents(mapOfLastEventSequenceNumbers, new AsyncCallback<Map<String, List<ModelEvent>>>() {

			@Override
			public void onFailure(Throwable caught) {
				kickEventTimer();
			}

			@Override
			public void onSuccess(Map<String, List<ModelEvent>> result) {
				handleModelEventCheck(result);

				kickEventTimer();
			}
		});

		service.getConfigurationEvents(lastConfigEvent, new AsyncCallback<List<SMEvent>>() {
			@Override
			public void onFailure(Throwable caught) {
				kickEventTimer();
			}

			@Override
			public void onSuccess(List<SMEvent> result) {
				handleSMEventCheck(result);

				kickEventTimer();
			}
		});
	}

	/**
	 * @return a copy of the listener list
	 */
	public ModelEventListener[] getListeners() {
		ModelEventListener ret[];
		synchronized(modelListeners) {
			ret = new ModelEventListener[modelListeners.size()];
			modelListeners.toArray(ret);
		}
		return ret;
	}

	public void addModelEventListener(ModelEventListener listener) {
		synchronized(modelListeners) {
			if(!modelListeners.contains(listener)) {
				modelListeners.add(listener);
			}
		}
	}
	
	public void removeModelEventListener(ModelEventListener listener) {
		synchronized(modelListeners) {
			modelListeners.remove(listener);
		}
	}

	void clearLastModelEventSequenceNumbers() {
		mapOfLastEventSequenceNumbers.clear();
	}

	void putArrayEntry(String id, long sequenceNumber) {
		mapOfLastEventSequenceNumbers.put(id, -1L);
	}

	public boolean isArrayMonitored(String id) {
		// An id counts as monitored once it has an entry, whatever its number.
		return mapOfLastEventSequenceNumbers.get(id) != null;
	}

	public Long getLastEventId(String id) {
		return mapOfLastEventSequenceNumbers.get(id);
	}
	
	public int getNumMonitoredArrays() {
		return mapOfLastEventSequenceNumbers.size();
	}

	
	private void handleModelEventCheck(Map<String, List<ModelEvent>> result) {
		/*
		 * Get a copy of the listeners. A listener may remove itself when it
		 * gets an event message (removeModelEventListener is called). To prevent
		 * concurrent modification on the event list, we will do this.
		 */
		ModelEventListener listenersList[];
		listenersList = getListeners();
		for(Map.Entry<String, List<ModelEvent> > entry : result.entrySet()) {
			String id = entry.getKey();
			List<ModelEvent> list = entry.getValue();
			// An empty list leaves both the stored number and the listeners untouched.
			if(!list.isEmpty()) {
				/* look through the list and find the last sequence number and save it so we can get the 
				 * next event sequence number for this array id.
				 */
				long lastSeqInList=0;
				// Keeps the maximum rather than the last element, so list order does not matter;
				// for example, numbers 12, 15, 14 store 15.
				for(ModelEvent e : list) {
					if(e.getSequenceNumber() > lastSeqInList) {
						lastSeqInList=e.getSequenceNumber();
					}
				}
				mapOfLastEventSequenceNumbers.put(id, lastSeqInList);

				for(ModelEventListener l : listenersList) {
					// Every listener gets the whole batch for this id, from the copy taken above,
					// so listeners may unregister while being called.
					l.handleEvents(id, list);
				}
			}
		}
		// Arms the timer; the call in onSuccess that follows then finds the flag cleared and does
		// nothing.
		kickEventTimer();
	}

	private void handleSMEventCheck(List<SMEvent> retrievedEvents) {
		if(retrievedEvents.size()>0) {
			System.out.println("ArrayMgt UI Mediator SM Event Received " + retrievedEvents.size() + " events.");
		}
		for(SMEvent event : retrievedEvents) {
			// Only numbers above the counter are handled, which drops repeats. With the counter at
			// 5 and events 6, 8, 7, events 6 and 8 are handled and 7 is skipped, because 8 has
			// already raised the counter.
			if(event.getSequenceNumber() > lastConfigEvent) {
				// The counter moves for every newer event, SMSyncEvent included.
				lastConfigEvent  = event.getSequenceNumber();

				if(event instanceof SMSyncEvent) {
					// sync events are not forwarded to the handlers
				}
				else {
					smEventBus.fireEvent(event);
				}
			}
		}
		kickEventTimer();
	}

	/**
	 * Only kick the timer event if one is not already pending.
	 */
	public void kickEventTimer() {
		synchronized (kickTimerLock) {
			if(needsTimerKick) {
				// The next check runs REFRESH_DELAY ms from now; the flag stays false until
				// doEventCheck runs again.
				eventCheckTimer.schedule(REFRESH_DELAY);
				needsTimerKick=false;
			}
		}
	}

	public static void init(UIMediatorWorker worker) {
		// Later calls keep the first instance and ignore their worker.
		if(instance==null) {
			instance = new ArrayMgtUIMediator(worker);
		}
	}

	public HandlerRegistration addSMEventHandler(SMEventHandler handler) {

		// Handlers receive every non-sync configuration event fired by handleSMEventCheck; the
		// returned registration removes the handler.
		return smEventBus.addHandler(SMEvent.TYPE, handler);
	}	
	
	public String getClientUuid() {
		return clientUuid;
	}

	public static ArrayMgtUIMediator getInstance() {
		
		// Null until init has run.
		return (ArrayMgtUIMediator)instance;
	}
}
