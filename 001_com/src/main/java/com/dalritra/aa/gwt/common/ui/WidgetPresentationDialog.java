/*
 * Wraps any widget in a two-row table, with the widget above an OK/Cancel button row, and places
 * it in one of two dialog box types. The static showDialog and showSenchaDialog methods build the
 * wrapper, link it to its dialog box and show it. Either button hides that box and then reports
 * the click to the optional DialogCallback. The Sencha variant also restyles the buttons and,
 * shortly after attach, resizes the box to fit its contents.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

/**
 * This class is a utility to display any Widget in a Dialog, with buttons for 
 * OK and Cancel.  The display provides for a Callback Listener that is notified
 * of these button clicks.
 */
public class WidgetPresentationDialog extends Composite {

	Widget userWidget;
	Button okButton;
	Button cancelButton;
	DialogCallback callback;
	/**
	 * The factories set exactly one of these two parents; handleOk and handleCancel use
	 * parentDialog when it is set and parentSenchaDialog otherwise.
	 */
	NetAppDialogBox parentDialog;
	NetAppDialogBoxSencha parentSenchaDialog;
	HorizontalPanel buttonPanel;
	private final CommonGwtMessages resource = GWT.create( CommonGwtMessages.class );

	FlexTable main = new FlexTable();

	/**
	 * Protected, so callers go through the static factories, which also set the parent dialog.
	 */
	protected WidgetPresentationDialog( Widget widget, DialogCallback callback ) {
		userWidget = widget;
		initWidget( main );

		this.callback = callback;

		okButton = new Button( resource.OKDialog_1() );
		cancelButton = new Button( resource.CancelDialog_1() );
		buttonPanel = new HorizontalPanel();
		buttonPanel.setSpacing( 6 );
		buttonPanel.add( okButton );
		buttonPanel.add( cancelButton );
		buttonPanel.setSpacing( 6 );

		okButton.addClickHandler( new ClickHandler() {

			public void onClick( ClickEvent event ) {
				handleOk();
			}
		} );
		
		cancelButton.addClickHandler( new ClickHandler() {

			public void onClick( ClickEvent event ) {
				handleCancel();
			}
		} );
		// Row 0 holds the user widget and row 1 the buttons, both left-aligned.
		main.getCellFormatter().setHorizontalAlignment( 0, 0, HasHorizontalAlignment.ALIGN_LEFT );
		main.setWidget( 0, 0, userWidget );
		main.getCellFormatter().setHorizontalAlignment( 1, 0, HasHorizontalAlignment.ALIGN_LEFT );
		main.setWidget( 1, 0, buttonPanel );
	}

	/**
	 * Reads rendered offset sizes, so it only gives useful numbers once the widgets are attached
	 * and laid out. Height is the sum and width is the larger of the two widths: for a 300x200
	 * widget and a 150x40 button row, the table becomes 300px by 240px.
	 */
	protected void setSizeToContents() {
		int userWidgetHeight = userWidget.getOffsetHeight();
		int userWidgetWidth = userWidget.getOffsetWidth();
		int buttonHeight = buttonPanel.getOffsetHeight();
		int buttonWidth = buttonPanel.getOffsetWidth();

		int height = userWidgetHeight + buttonHeight;
		int width = ( userWidgetWidth > buttonWidth ? userWidgetWidth : buttonWidth );

		System.out.println( "WidgetPresentation -- Content Size:" + userWidgetWidth + "," + userWidgetHeight + "  Button Panel Height:" + buttonHeight + "  Calculated:" + width + "," + height );
		main.setHeight( height + "px" );
		main.setWidth( width + "px" );
	}

	/**
	 * The dialog is hidden before the callback is notified; with a null callback the click only
	 * closes the dialog.
	 */
	protected void handleOk() {
		// hide the dialog before notifying the callback
		if ( parentDialog != null ) {
			parentDialog.hide();
		} else {
			parentSenchaDialog.hide();
		}
		if ( callback != null ) {
			callback.onOk();
		}
	}
	
	protected void setupForSencha() {
		okButton.addStyleName( "gwt-sencha-mix-font" );
		cancelButton.addStyleName( "gwt-sencha-mix-font" );
	}

	protected void handleCancel() {
		if ( parentDialog != null ) {
			parentDialog.hide();
		} else {
			parentSenchaDialog.hide();
		}
		if ( callback != null ) {
			callback.onCancel();
		}
	}

	protected void setParentDialog( NetAppDialogBox parent ) {
		parentDialog = parent;
	}

	protected void setParentDialog( NetAppDialogBoxSencha parent ) {
		parentSenchaDialog = parent;
	}

	public Widget getUserWidget() {
		return userWidget;
	}

	/**
	 * Returns the shown box so the caller can hide or adjust it later.
	 */
	public static NetAppDialogBox showDialog( String title, Widget userWidget, DialogCallback callback ) {

		NetAppDialogBox dlg = new NetAppDialogBox( false, true );
		WidgetPresentationDialog widget = new WidgetPresentationDialog( userWidget, callback );
		widget.setParentDialog( dlg );
		dlg.add( widget );
		dlg.setHTML( title );
		dlg.center();
		dlg.show();
		return dlg;
	}

	public static NetAppDialogBoxSencha showSenchaDialog( String title, Widget userWidget, DialogCallback callback ) {

		final NetAppDialogBoxSencha dlg = new NetAppDialogBoxSencha( false, true );
		final WidgetPresentationDialog widget = new WidgetPresentationDialog( userWidget, callback );
		widget.setParentDialog( dlg );
		// Must run after the constructor, which creates the buttons.
		widget.setupForSencha();  // adjust button style definitions
		dlg.add( widget );
		dlg.setHTML( title );


		// size the dialog to its contents once the widget has been attached
		widget.addAttachHandler( new AttachEvent.Handler() {

			public void onAttachOrDetach( AttachEvent event ) {
				// Detach events are ignored; each re-attach schedules another resize.
				if ( event.isAttached() ) {
					// The 250 ms delay lets layout finish so the offset sizes are nonzero.
					Timer timer = new Timer() {
						public void run() {
							widget.setSizeToContents();
							// For a 300x240 wrapper the dialog box is set to 304x276 pixels.
							int width = widget.getOffsetWidth() + 4;
							int height = widget.getOffsetHeight() + 36;
							dlg.setPixelSize( width, height );
						}
					};
					timer.schedule( 250 );
				}
			}
		} );
		dlg.center();
		dlg.show();
		return dlg;
	}

}
