/*
 * Callback that receives a RemoveTagEvent when it is dispatched.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventHandler;

public interface RemoveTagEventHandler extends EventHandler {

	public void onClick(RemoveTagEvent event);
}
