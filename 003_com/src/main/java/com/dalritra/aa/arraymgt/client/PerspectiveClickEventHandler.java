/*
 * Receives each dispatched PerspectiveClickEvent through onClick.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventHandler;

public interface PerspectiveClickEventHandler extends EventHandler {
	void onClick(PerspectiveClickEvent event);
}
