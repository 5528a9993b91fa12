/*
 * Callback that receives a batch of events together with the id of the array they belong to.
 */
package com.dalritra.devicemgt.events;

import java.util.List;

/**
 * Client-side listener for the model events of one array, in sequence order.
 */
public interface ModelEventListener {

	void handleEvents(String arrayId, List<ModelEvent> events);
}
