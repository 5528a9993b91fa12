/*
 * Receives each dispatched PerspectiveSelectionEvent through onSelection.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventHandler;

public interface PerspectiveSelectionEventHandler extends EventHandler {
	void onSelection(PerspectiveSelectionEvent event);
}
