/*
 * Callback that receives a ReselectionEvent when it is dispatched.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventHandler;

public interface ReselectionEventHandler extends EventHandler {

	public void onReselection(ReselectionEvent event);
}
