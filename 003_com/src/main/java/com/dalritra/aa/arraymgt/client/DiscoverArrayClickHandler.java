/*
 * A GWT event handler interface: listeners implement onClick to receive each
 * DiscoverArrayClickEvent.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler for DiscoverArrayClickEvent, fired when the checked rows of the discovery table change.
 */
public interface DiscoverArrayClickHandler extends EventHandler {

	void onClick(DiscoverArrayClickEvent event);
}
