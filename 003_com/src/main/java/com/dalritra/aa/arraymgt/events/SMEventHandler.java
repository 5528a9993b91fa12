package com.dalritra.aa.arraymgt.events;

import com.google.gwt.event.shared.EventHandler;

/**
 * Receives every SMEvent subclass, because SMEvent.dispatch always calls configChange.
 */
public interface SMEventHandler extends EventHandler {

    /**
     * Handles a state manager event.
     * 
     * @param event - StateMgr event.
     *
     */
    public void configChange(SMEvent event);

}
