/*
 * Carries out the application's wait and error display: the wait calls switch one shared
 * WaitDialog on and off, and handleError shows an ErrorDialog with the throwable's localized
 * message.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventBus;
import com.dalritra.aa.gwt.common.ui.ErrorDialog;
import com.dalritra.aa.gwt.common.ui.UIMediatorWorker;
import com.dalritra.aa.gwt.common.ui.WaitDialog;

/**
 * <p><b>Title: </b>ArrayMgtUIMediatorWorker</p>
 * 
 * <p><b>Description: </b>
 *   This is where we can control the wait interface and handling errors in 
 *   the application.  
 * 
 */
public class ArrayMgtUIMediatorWorker implements UIMediatorWorker {

	public ArrayMgtUIMediatorWorker( EventBus eventBus ) {
	}
	
	WaitDialog waitDialog = new WaitDialog();

	@Override
	public void turnOnWait(String msg) {
		waitDialog.setMessage(msg);
		waitDialog.turnOn(msg);	
	}

	@Override
	public void turnOffWait() { waitDialog.turnOff(); }

	@Override
	public void handleError(String action, Throwable t, Runnable onDone) {
		String message = t.getLocalizedMessage();
		String maxDialogWidth = null;
		// Messages over 80 characters cap the dialog at 40em. Null or shorter messages pass a null
		// width to ErrorDialog.
		if ( message != null && message.length() > 80 ) maxDialogWidth = "40em";
		ErrorDialog.showError( action, message, onDone, maxDialogWidth );
	}

	@Override
	public String getImagePathFor(String img) { return "images/" + img; }
}
