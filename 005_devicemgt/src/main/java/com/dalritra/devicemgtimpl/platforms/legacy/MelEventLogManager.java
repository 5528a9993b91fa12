/*
 * Serves decoded MEL events for one array, either straight from the device through
 * SymbolHelperFunctions or from an in-memory list kept newest first. When caching is on, the
 * constructor starts a background load of the whole log. Once that load ends, cacheLoaded switches
 * reads to the list, and a poller repeats every DEFAULT_POLL_DELAY to put newer entries at the
 * front. Until then, or with caching off, requests go to the device. selMutex guards the list, and
 * makeMelEventsFromMelEntries turns raw MelEntry objects into MelEvent objects under a
 * locale-locked EventDecoder bundle.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.StorageDeviceWorker;
import com.dalritra.devicemgt.ThreadPool;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.MelEvent;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymClientFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.mel.EventDecoder;

import devmgr.versioned.symbol.MelEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.logging.Logger;

public class MelEventLogManager {

	static final int DEFAULT_POLL_DELAY = 60;
	/**
	 * Cap on cached entries; loadLatestEvents drops the oldest ones beyond it.
	 */
	static final int MAX_EVENT_LIST = 8192;
	/**
	 * Event type whose arrival empties the cached list before that event itself is inserted.
	 */
	static final int CLEAR_LOG_EVENT = 0x0100;
	
	SymbolHelperFunctions funcs;
	ObjectBundleCache2 obCache;
	boolean useCache = true;
	/**
	 * Set by the loader after its first fetch ends, whether it succeeded or not; until then all
	 * reads bypass the cache.
	 */
	boolean cacheLoaded = false;
	static final int QuickLoadEventCount = 200;
	private Object selMutex = new Object();
	
	/**
	 * Stays null when caching is off, which is why clearCachedMelEvents and getAvailableEventCount
	 * test useCache before touching it.
	 */
	List<MelEntry> storedEventList = null;
	StorageDeviceWorker device;
	Runnable eventLoader;
	Runnable eventPoller;
	
	public MelEventLogManager(final StorageDeviceWorker device, SymClientFactory client, ObjectBundleCache2 obCache, Logger debug, boolean useCache) {
		this.device = device;
		this.obCache = obCache;
		this.useCache = useCache;
		this.funcs = new SymbolHelperFunctions(client,debug);
		
		if (useCache) {
			eventLoader = new Runnable() {
				
				@Override
				public void run() {		

					// Holding selMutex through the full fetch makes count and cache reads wait. If
					// the fetch fails, the list stays empty, and the next loadLatestEvents
					// refetches the whole log.
					synchronized (selMutex) {
						try {
							List<MelEntry> fullEventList = fetchMelEntries( -1, -1 );
							storedEventList.addAll(fullEventList);
						} catch (SanModelException e) {
						}
						finally {
							// Scheduled in finally, so polling starts even when the initial load
							// fails.
							ThreadPool.schedule(eventPoller, DEFAULT_POLL_DELAY);
						}
						cacheLoaded = true;
					}
				}
			};
			eventPoller = new Runnable() {
				@Override
				public void run() {
					try {

						loadLatestEvents();
						
					} catch (SanModelException e) {
					}
					finally {
						// Reschedules itself after every run, failed or not, so polling continues
						// once started.
						ThreadPool.schedule(this, DEFAULT_POLL_DELAY);
					}
				}

			};
			// Created before the loader is submitted, so the loader never finds it null.
			storedEventList = new ArrayList<MelEntry>();
			ThreadPool.execute(eventLoader);
		}
	}

	public List<MelEvent> getMelEvents(long startSeqNum, int numberToGet, Locale locale) throws SanModelException {
		List<MelEvent> eventList;
		// cacheLoaded is read without selMutex; requests made before the loader finishes go to the
		// device.
		if (useCache && cacheLoaded)
			eventList = getMelEventsFromCache( startSeqNum, numberToGet, locale);
		else
			eventList = loadMelEvents( startSeqNum, numberToGet, locale );
		return(eventList);
	}

	public List<MelEvent> getCriticalMelEvents(long startSeqNum,
			int numberToGet, boolean unique, Locale locale) throws SanModelException {
		List<MelEvent> eventList;
		if (useCache && cacheLoaded)
			eventList = getCriticalMelEventsFromCache(startSeqNum, numberToGet, unique, locale);
		else
			eventList = loadCriticalMelEvents(startSeqNum, numberToGet, locale);
		return(eventList);
	}

	public List<MelEvent> getUniqueMelEvents(long startSeqNum, int numberToGet, Locale locale)
			throws SanModelException {
		List<MelEvent> eventList;
		if (useCache && cacheLoaded)
			eventList = getUniqueMelEventsFromCache( startSeqNum, numberToGet, locale);
		else {
			List<MelEvent> loaded = loadMelEvents(startSeqNum, numberToGet, locale);
			// Dedupes every loaded event, with no limit on the number of distinct results.
			eventList = uniqueEvents(loaded, loaded.size(), -1);
		}
		return(eventList);
	}
	
	public int getAvailableEventCount() throws SanModelException {
		int count = 0;
		synchronized (selMutex) {
			if (useCache && cacheLoaded)
				count = storedEventList.size();
			else {
				// The password from the cache must be set before each device call.
				funcs.setPasswordToUse(obCache.getPassword());
				try {
					count = funcs.getMelEventCount();
				} catch (Exception e) {
					throw SanModelExceptionFactory.create(
							new MsgInfo(EnumeratedMsgTag.ErrorRetreivingMelEventCount), e);
				}			
			}
		}
		return(count);
	}

	public void clearCachedMelEvents() {
		if (useCache) {
			synchronized (selMutex) {
				// Only the entries go; cacheLoaded stays true, so the next top-up finds an empty
				// list and refetches the whole log.
				storedEventList.clear();				
			}
		}
	}
	
	protected List<MelEvent> getMelEventsFromCache(long startSeqNum, int numberToGet, Locale locale) throws SanModelException {
		int idx;
		List<MelEvent> modelEventList;
		List<MelEntry> eventList;
		
		// -1 means "from the newest", so the cache is first topped up from the device.
		if (startSeqNum == -1)
			loadLatestEvents();
		
		if ((startSeqNum == -1) && (numberToGet == -1))
			synchronized (selMutex) {
				eventList = new ArrayList<MelEntry>(storedEventList);
			}
		else {
			eventList = new ArrayList<MelEntry>();
			synchronized (selMutex) {
				if (startSeqNum != -1){
					// The list is newest first, so this skips entries newer than startSeqNum and
					// stops at the first one at or below it; with sequences 10, 9, 8 and
					// startSeqNum 9, idx ends at 1.
					for (idx = 0; (idx < storedEventList.size()) &&
							(storedEventList.get(idx).getSequenceNumber() > startSeqNum); idx++){
					}
				}
				else
					idx = 0;
				// If no entry is at or below startSeqNum, idx equals the size and the result is
				// empty.
				if ((idx != -1) && (idx < storedEventList.size())) {
					int startIdx = idx;
					int endIdx;
					if (numberToGet != -1) {
						// Example: five entries, startIdx 1 and numberToGet 10 give endIdx 10,
						// clamped to 4; numberToGet 0 gives endIdx 0 below startIdx, so nothing is
						// copied.
						endIdx = startIdx + numberToGet-1;
						if (endIdx >= storedEventList.size())
							endIdx = storedEventList.size()-1;
					}
					else
						endIdx = storedEventList.size()-1;
					for (idx = startIdx; idx <= endIdx; idx++)
						eventList.add(storedEventList.get(idx));
				}
			}
		}
		modelEventList = makeMelEventsFromMelEntries(eventList, locale);
		return(modelEventList);
	}

	protected List<MelEvent> getCriticalMelEventsFromCache(long startSeqNum,
			int numberToGet, boolean unique, Locale locale) throws SanModelException {
		int idx;
		List<MelEvent> modelEventList;
		List<MelEntry> eventList = new ArrayList<MelEntry>();
		
		if (startSeqNum == -1)
			loadLatestEvents();

		synchronized (selMutex) {
			if (startSeqNum != -1){
				for (idx = 0; (idx < storedEventList.size()) &&
						(storedEventList.get(idx).getSequenceNumber() > startSeqNum); idx++)
					;
			}
			else 
				idx = 0;
			if (idx < storedEventList.size()) {
				
				// Walks toward older entries and keeps only critical ones; entries that are not
				// critical do not count toward numberToGet.
				while ((idx < storedEventList.size()) &&
						((numberToGet == -1) || (eventList.size() < numberToGet))) {
					MelEntry me = storedEventList.get(idx);
					if (isMelEntryCritical(me))
						eventList.add(storedEventList.get(idx));	
					idx++;
				}
			}
		}
		
		modelEventList = makeMelEventsFromMelEntries(eventList, locale);
		if (unique)
			modelEventList = uniqueEvents(modelEventList, eventList.size(), numberToGet);
		return(modelEventList);			
	}

	protected List<MelEvent> getUniqueMelEventsFromCache(long startSeqNum, int numberToGet,
			Locale locale) throws SanModelException {
		List<MelEvent> eventList;
		if (startSeqNum == -1)
			loadLatestEvents();
		
		synchronized (selMutex) {
			int lastEntryIdx;
			if (startSeqNum != -1){
				// Here the sequence must match exactly; with no match the index falls back to the
				// oldest entry, so the whole list is covered.
				for (lastEntryIdx = 0; (lastEntryIdx < storedEventList.size()) &&
						(storedEventList.get(lastEntryIdx).getSequenceNumber() != startSeqNum); lastEntryIdx++)
					;
				if (lastEntryIdx >= storedEventList.size())	
					lastEntryIdx = storedEventList.size()-1;
			}
			else {
				//start with last entry
				lastEntryIdx = storedEventList.size()-1;
			}
			
			// Decodes the entire cached list on every call, including entries past lastEntryIdx,
			// while holding selMutex.
			List<MelEvent> melEvents = makeMelEventsFromMelEntries(storedEventList, locale);
			// Covers the entries from the newest through lastEntryIdx; an empty list gives -1 + 1
			// = 0, so the result is empty.
			eventList = uniqueEvents(melEvents, lastEntryIdx + 1, numberToGet);
		}
		return(eventList);					
	}

	/**
	 * Dedupe key is component type + location + description. Of the first count events, the first
	 * (newest) occurrence is kept and later ones bump its repeat count. Stops at numberToGet distinct
	 * events (-1: no limit). Final order comes from MelEvent's natural ordering, not cache order.
	 */
	private static List<MelEvent> uniqueEvents(List<MelEvent> events, int count, int numberToGet) {
		HashMap<String, MelEvent> eventMap = new HashMap<String, MelEvent>();
		for (int idx = 0; (idx < count) && ((numberToGet == -1) || (eventMap.size() < numberToGet)); idx++) {
			MelEvent me = events.get(idx);
			if (me != null) {
				String key = me.getComponentType() + me.getLocation() + me.getDescription();
				MelEvent existingMe = eventMap.get(key);
				if (existingMe != null)
					existingMe.incrementRepeatCount();
				else
					eventMap.put(key, me);
			}
		}
		List<MelEvent> eventList = new ArrayList<MelEvent>(eventMap.values());
		Collections.sort( eventList );
		return eventList;
	}

	protected List<MelEvent> loadCriticalMelEvents(long startSeqNum, int numberToGet,
			Locale locale) throws SanModelException {
		List<MelEvent> eventList;
		
		List<MelEntry> eventEntries = fetchCriticalMelEntries( startSeqNum, numberToGet );
		eventList = makeMelEventsFromMelEntries(eventEntries, locale);
		return(eventList);
	}

	protected List<MelEvent> loadMelEvents(Locale locale) throws SanModelException {
		return(loadMelEvents(-1, -1, locale));
	}

	protected List<MelEvent> loadMelEvents(long startSeq, int maxEntries, Locale locale)
			throws SanModelException {
		List<MelEvent> eventList;
	
		List<MelEntry> eventEntries = fetchMelEntries( startSeq, maxEntries );
		eventList = makeMelEventsFromMelEntries(eventEntries, locale );
		return(eventList);
	}

	private void loadLatestEvents() throws SanModelException {
		
		synchronized (selMutex) {
			loadLatestEvents(storedEventList);
		}
	}
	
	private void loadLatestEvents(List<MelEntry>listToUpdate) throws SanModelException {
		// Also locks the list itself; the caller already holds selMutex.
		synchronized (listToUpdate) {
			List<MelEntry> entryList;
			
			//Mel events are kept newest at the front of the list and oldest at the back
			if (listToUpdate.size() > 0) {
				// The front entry is the newest, so asking from its sequence plus one fetches only
				// entries not yet cached.
				long latestSeqNum = listToUpdate.get(0).getSequenceNumber();
				entryList = fetchMelEntries( latestSeqNum+1, -1 );
			}
			else {
				entryList = fetchMelEntries( -1, -1 );
			}
			if (entryList.size() > 0) {
				//insert from oldest to newest so the newest ends up at the front
				for (int i=(entryList.size()-1); i >= 0; i--) {
					// Walking backward inserts the oldest new entry first, so each later one lands
					// ahead of it.
					int eventType = entryList.get(i).getEventType();
					if (eventType == CLEAR_LOG_EVENT)
						listToUpdate.clear();
					listToUpdate.add(0, entryList.get(i));
				}
				
				//now trim the size of the log;
				while (listToUpdate.size() > MAX_EVENT_LIST)
					listToUpdate.remove(MAX_EVENT_LIST);
			}
		}
	}

	private List<MelEntry> fetchMelEntries( long startSeq, int maxEntries)
			throws SanModelException {
		List<MelEntry> eventEntries = new ArrayList<MelEntry>();
		
		funcs.setPasswordToUse(obCache.getPassword());
		try {
			if (startSeq != -1) {
				if (maxEntries != -1){
					// With a count, startSeq is treated as the newest wanted sequence: startSeq
					// 100 and maxEntries 10 request from 91.
					long start = (startSeq-maxEntries) + 1;
					eventEntries = funcs.getMelEntries(start, maxEntries);
				} else
					eventEntries = funcs.getMelEntries(startSeq, maxEntries); 
			} else
				eventEntries = funcs.getMelEntries(startSeq, maxEntries); 
		} catch (Exception e) {
			throw SanModelExceptionFactory.create(
					new MsgInfo(EnumeratedMsgTag.ErrorRetreivingMelEvents), e);
		}
		return eventEntries;
	}

	private List<MelEntry> fetchCriticalMelEntries(long startSeq,
			int maxEntries) throws SanModelException {
	
		List<MelEntry> eventEntries = new ArrayList<MelEntry>();
		
		funcs.setPasswordToUse(obCache.getPassword());
		try {
			//with a count given, fetch the range of maxEntries that ends at startSeq
			if (startSeq != -1) {
				if (maxEntries != -1){
					long start = (startSeq-maxEntries)+1;
					eventEntries = funcs.getMelCriticalEntries(start, maxEntries);
				} else
					eventEntries = funcs.getMelCriticalEntries(startSeq, maxEntries); 
			} else
				eventEntries = funcs.getMelCriticalEntries(startSeq, maxEntries);
		} catch (Exception e) {
			throw SanModelExceptionFactory.create(
					new MsgInfo(EnumeratedMsgTag.ErrorRetreivingMelEvents), e);
		}
		return eventEntries;
	}
	
	private List<MelEvent> makeMelEventsFromMelEntries(
			List<MelEntry> eventEntries, Locale locale) {
		List<MelEvent> eventList = new ArrayList<MelEvent>();
		
		//lock the decoder bundle for the given locale while decoding
		EventDecoder.lockBundle(locale);
		// Each entry's fields are decoded separately, and criticality comes from the raw priority
		// value.
		for (MelEntry me : eventEntries) {
			MelEvent melEvent = new MelEvent();
			melEvent.setEventCategory( EventDecoder.getEventCategory(me) );
			melEvent.setComponentTypeCode( me.getComponentType().getValue() );
			melEvent.setComponentType( EventDecoder.getComponentType(me) );
			melEvent.setEventType( EventDecoder.getEventType(me) );
			melEvent.setPriority( EventDecoder.getEventPriority(me) );
			melEvent.setCritical( isMelEntryCritical(me) );
			melEvent.setSequenceNumber( me.getSequenceNumber() );
			melEvent.setTimeStamp( EventDecoder.getDate(me) );
			melEvent.setLocation( EventDecoder.getComponentLocation(me) );
			melEvent.setDescription( EventDecoder.getDescription(me) );
			melEvent.setAsc( EventDecoder.getAscAscq(me) );
			melEvent.setSourceController( EventDecoder.getEventSourceController(me) );
			eventList.add(melEvent);
		}
		EventDecoder.unlockBundle();
		return eventList;
	}

	private boolean isMelEntryCritical(MelEntry me) {
		// Critical means exactly the MEL_PRIORITY_CRITICAL priority value; higher or lower values
		// do not qualify.
		return (me.getPriority().getValue() == SymbolHelperFunctions.MEL_PRIORITY_CRITICAL);
	}

}
