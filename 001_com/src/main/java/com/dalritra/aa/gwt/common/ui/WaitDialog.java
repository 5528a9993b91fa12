/*
 * Shows a busy popup with a spinner image and a message label, and a glass overlay behind it. An
 * optional root layout panel gets a style name while the dialog is on. Callers pair turnOn with
 * turnOff; that style name is added and removed only through those two calls.
 */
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

public class WaitDialog extends DecoratedPopupPanel {
	private final CommonGwtMessages msg_resource = GWT.create( CommonGwtMessages.class );

	/**
	 * Starts with the default wait message until setMessage or turnOn(String) replaces it.
	 */
	private Label msgLabel = new Label( msg_resource.WaitDialog_1() );
	RootLayoutPanel root = null;
	static GwtCommonResources resources = GwtCommonResources.INSTANCE;

	public WaitDialog() {
		this( null );
	}

	/**
	 * A null root skips both the positioning against the root and its style changes.
	 */
	public WaitDialog( RootLayoutPanel root ) {
		super();
		this.root = root;

		setGlassEnabled( true );
		HorizontalPanel panel = new HorizontalPanel();
		setWidget( panel );
		ImageResource busyImg = resources.busyImage();
		panel.add( new Image( busyImg ) );
		panel.add( msgLabel );
		panel.setSpacing( 8 );
	}

	public void setMessage( String msg ) {
		msgLabel.setText( msg );
	}

	public void turnOn( String msg ) {
		setMessage( msg );
		turnOn();
	}

	/**
	 * When a root is given, the root is styled and the popup is placed relative to it, then
	 * center() moves it to the middle of the window. Any failure is shown in a browser alert.
	 */
	public void turnOn() {
		try {
			if ( root != null ) {
				root.addStyleName( ROOT_TRANSPARENCY );
				showRelativeTo( root );
			}
			center();
			show();
		} catch ( Throwable t ) {
			Window.alert( t.getMessage() );
		}
	}

	public void turnOff() {
		// The style is removed before hiding, and any exception from hide() is ignored.
		if ( root != null ) {
			root.removeStyleName( ROOT_TRANSPARENCY );
		}
		try {
			hide();
		} catch ( Throwable e ) {}

	}

	private static final String ROOT_TRANSPARENCY = "root-transparency";

}
