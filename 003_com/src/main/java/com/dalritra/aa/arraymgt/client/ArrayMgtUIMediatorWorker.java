/*
 * Carries out the mediator's UI actions: it shows and hides a wait dialog with a message, shows
 * error dialogs, and builds image paths under the images folder.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.EventBus;
import com.dalritra.aa.gwt.common.ui.ErrorDialog;
import com.dalritra.aa.gwt.common.ui.UIMediatorWorker;
import com.dalritra.aa.gwt.common.ui.WaitDialog;

/**
 * Implementation of the doing work for the UI Mediator.
 * 
 */
public class ArrayMgtUIMediatorWorker implements UIMediatorWorker {
	
	/**
	 * One dialog shared by every turnOnWait and turnOffWait call.
	 */
	WaitDialog waitDialog = new WaitDialog();
	private EventBus eventBus;

	/**
	 * Created with the Event Bus.
	 */
	public ArrayMgtUIMediatorWorker(EventBus eventBus) {
		this.eventBus = eventBus;
	}

	/* (non-Javadoc)
	 * @see com.dalritra.aa.gwt.common.ui.UIMediatorWorker#turnOnWait(java.lang.String)
	 */
	@Override
	public void turnOnWait(String msg) {
		waitDialog.setMessage(msg);
		waitDialog.turnOn(msg);
	}

	/* (non-Javadoc)
	 * @see com.dalritra.aa.gwt.common.ui.UIMediatorWorker#turnOffWait()
	 */
	@Override
	public void turnOffWait() {
		waitDialog.turnOff();
	}
	
	@Override
	public void handleError(String action, Throwable t, Runnable onDone) {

		// Shows only the throwable's localized message, so t must not be null; onDone is passed
		// through to the dialog.
		ErrorDialog.showError(action, t.getLocalizedMessage(), onDone);
	}

	@Override
	public String getImagePathFor(String img) {
		// For example, "logo.png" gives "images/logo.png".
		return ("images/" + img);
	}

	
}
