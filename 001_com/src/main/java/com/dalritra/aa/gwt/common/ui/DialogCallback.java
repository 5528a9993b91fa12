/*
 * Implementers must supply both branches; the dialog calls the one matching the button.
 */
package com.dalritra.aa.gwt.common.ui;

/**
 * Called by a dialog panel when the user closes it with OK or with Cancel.
 */
public interface DialogCallback {

	void onOk();

	void onCancel();
}
