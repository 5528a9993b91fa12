package com.dalritra.aa.gwt.common.ui;

/**
 * This static dialogOpen hides the one in NetAppDialogBox, so the two flags are separate. Showing
 * this dialog sets both.
 */
public class NetAppDockDialogBox extends NetAppDialogBox {
	/**
	 * Flag to indicate whether a dialog is being shown.
	 */
	public static boolean dialogOpen = false;

	/**
	 * Creates a dialog with a modal/auto hide mode.
	 * 
	 * @param autoHide
	 * @param modal
	 */
	public NetAppDockDialogBox(boolean autoHide, boolean modal) {
		super(autoHide, modal);
		// set open flag
		dialogOpen = true;
	}

	public NetAppDockDialogBox() {
		this(false, true);
	}

	/**
	 * Shows the dialog, sets the open flag and focuses the first element.
	 * 
	 * @see com.google.gwt.user.client.ui.DialogBox#show()
	 */
	@Override
	public void show() {
		// super.show() sets the parent's flag and focus; this line sets this class's own flag.
		super.show();
		// set open flag
		dialogOpen = true;
		try {
			setFocus();
		} catch (Exception x) {
			// ignore
		}
	}

	/**
	 * Hides the dialog and clears the open flag.
	 */
	@Override
	public void hide() {
		super.hide();
		dialogOpen = false;
	}
	
}
