/*
 * Callback that AddTagEvent.dispatch calls with the fired event.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventHandler;

public interface AddTagEventHandler extends EventHandler {

	void onClick(AddTagEvent event);
}
