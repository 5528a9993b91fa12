/*
 * Declares the services only. An implementation decides how image paths are built, how errors
 * appear, and how the wait indicator and its message are switched on and off.
 */
package com.dalritra.aa.gwt.common.ui;

/**
 * Does the work behind UIMediator: image paths, error display and the wait indicator.
 */
public interface UIMediatorWorker {

	/**
	 * @param img image file name
	 * @return the path of the image relative to the host page
	 */
	String getImagePathFor(String img);

	/**
	 * Shows the error of an action; onDone (may be null) runs when the user has seen it.
	 */
	void handleError(String action, Throwable t, Runnable onDone);

	void turnOnWait(String msg);

	void turnOffWait();
}
