package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;
import com.dalritra.aa.gwt.common.ui.resources.GwtCommonResources;

/**
 * Wait dialog for simple blocking IO operations. 
 */
public class WaitDialog extends DecoratedPopupPanel {
	/** Resource for messages. */
	private final CommonGwtMessages msg_resource = (CommonGwtMessages) GWT.create(CommonGwtMessages.class);
	/** Root css style. */
	private static final String ROOT_TRANSPARENCY = "root-transparency";
	/** The message label to set the message. */
	private Label msgLabel = new Label(msg_resource.WaitDialog_1());
	/** The Root layout panel. */
	RootLayoutPanel root = null;
	/** The gwt common resources for images. */
	static GwtCommonResources resources = GwtCommonResources.INSTANCE;

	/**
	 * Constructor.
	 */
	public WaitDialog() {
		// Without a root, turnOn dims the page with the popup's glass panel instead of styling a
		// root panel.
		this(null);
	}

	/**
	 * Constructor.
	 * 
	 * @param root the root layout panel.
	 */
	public WaitDialog(RootLayoutPanel root) {
		this.root = root;
		HorizontalPanel panel = new HorizontalPanel();
		this.setWidget(panel);
		
		/* The wait image. */
		ImageResource busyImg = resources.busyImage();
		Image i = new Image(busyImg);
		panel.add(i);

		panel.add(msgLabel);
	
		panel.setSpacing(8);
	}
	
	/**
	 * Set the message to be displayed while the wait dialog is visible.
	 * 
	 * @param msg the message.
	 */
	public void setMessage(String msg) {
		msgLabel.setText(msg);
	}
	
	/**
	 * Turn on the wait dialog.
	 * 
	 * @param msg the message.
	 */
	public void turnOn(String msg) {
		setMessage(msg);
		turnOn();
	}

	/** Turn on the wait dialog. */
	public void turnOn() {
		try {
			// A root gets the transparency style; otherwise the glass panel blocks the page. Both
			// paths then call center, so the dialog always ends up centered.
			if (root != null) {
				root.addStyleName(ROOT_TRANSPARENCY);
				this.showRelativeTo(root);
			} else {
				this.setGlassEnabled(true);				
			}
			this.center();
			this.show();
		} catch (Throwable t) {
			// Any failure while showing is reported in a browser alert instead of reaching the
			// caller.
			Window.alert(t.getMessage());
		}
	}

	/** Turn off the wait dialog. */
	public void turnOff() {
		// The root style is removed before hiding, so it is cleared even if hide fails.
		if (root != null) {
			root.removeStyleName(ROOT_TRANSPARENCY);
		}
		try {
			this.hide();
		} catch (Throwable e) {
			// failures while hiding are ignored
		}
	}
}
