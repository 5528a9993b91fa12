package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventHandler;

/**
 * Handler notified when a tree panel is loaded and ready for use.
 */
public interface TreePanelLoadedEventHandler extends EventHandler {
	
	/**
	 * Receiver of TreePanelLoadedEvent.  
	 */
	public void treePanelLoaded();
}
