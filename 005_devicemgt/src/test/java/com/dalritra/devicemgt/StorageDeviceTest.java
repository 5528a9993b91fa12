/*
 * Checks a StorageDevice's bounded event buffer, its sequence numbers, and when it posts heartbeat
 * events.
 */
package com.dalritra.devicemgt;

import static org.junit.Assert.assertEquals;

import com.dalritra.devicemgt.events.HeartbeatStatusChangeEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.StorageSystemStatus;

import java.util.List;

import org.junit.Test;

public class StorageDeviceTest {

	@Test
	public void answersTheEventsAfterTheLastSequenceNumberFromABoundedBuffer() {
		StorageDevice dev = new StorageDevice(new ArrayMetaData());
		for (int i = 0; i < StorageDevice.MAX_EVENTS + 2; i++) {
			dev.postEvent(new ModelEvent());
		}
		// Posting two events past MAX_EVENTS drops the two oldest. Numbering starts at 1, so the
		// oldest kept event is number 3.
		assertEquals(StorageDevice.MAX_EVENTS, dev.getModelEvents(-1).size());
		assertEquals(3, dev.getModelEvents(-1).get(0).getSequenceNumber());
		// Answers only the events numbered after the given one: MAX_EVENTS + 1 and MAX_EVENTS + 2.
		List<ModelEvent> last = dev.getModelEvents(StorageDevice.MAX_EVENTS);
		assertEquals(2, last.size());
		assertEquals(StorageDevice.MAX_EVENTS + 2, last.get(1).getSequenceNumber());
	}

	@Test
	public void postsAHeartbeatEventOnlyWhenTheOnlineStateChanges() {
		StorageDevice dev = new StorageDevice(new ArrayMetaData());
		// No event is expected here, so a new device counts as offline. Only the false-to-true
		// change posts an event; the repeated true posts none.
		dev.setOnline(false);
		dev.setOnline(true);
		dev.setOnline(true);
		List<ModelEvent> events = dev.getModelEvents(-1);
		assertEquals(1, events.size());
		assertEquals(StorageSystemStatus.offline, ((HeartbeatStatusChangeEvent) events.get(0)).getOldStatus());
	}
}
