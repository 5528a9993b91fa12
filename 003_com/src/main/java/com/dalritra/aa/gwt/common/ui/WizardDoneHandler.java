/*
 * Receives the wizard's end: onDone gets true when cancelled, false when finished.
 */
package com.dalritra.aa.gwt.common.ui;

public interface WizardDoneHandler {
	public void onDone(boolean cancelled);
}
