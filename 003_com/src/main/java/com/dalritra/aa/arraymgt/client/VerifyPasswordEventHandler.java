/*
 * Receives VerifyPasswordEvent through onClick.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventHandler;

public interface VerifyPasswordEventHandler extends EventHandler {
	public void onClick( VerifyPasswordEvent event);
}
