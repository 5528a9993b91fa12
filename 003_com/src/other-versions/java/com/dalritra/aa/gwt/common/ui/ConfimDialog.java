/*
 * Extends the OK dialog with a Cancel button added to the inherited button panel; Cancel marks the
 * dialog cancelled and hides its parent without running the OK action. The static confirm helpers
 * build a dialog box, set this widget as its content, link it back as the parent, attach the OK
 * action, size it in em units, title, center and show it, and return the widget so callers can
 * later check isCancelled or toggle Cancel.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

public class ConfimDialog extends OKDialog
{
	private static final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
	
	/**
	 * Must follow resource, since static fields initialise in order and this one reads it.
	 */
	static final String DEFAULT_CANCEL = resource.CancelDialog_1();

	Button cancelButton;
	boolean cancelled = false;
	
	/***********
	 * Contructors for labeling message text with OK and Cancel buttons
	 */

	public ConfimDialog(String text)
	{
		this(text, DEFAULT_OK, DEFAULT_CANCEL);
	}

	public ConfimDialog(String text, String okLabel, String cancelLabel)
	{
		super(text, okLabel);
		addCancelButton(cancelLabel);
	}
	
	/***********
	 * Contructors for passing in an external widget with OK and Cancel buttons
	 */
	
	public ConfimDialog(Widget widget)
	{
		this(widget, DEFAULT_OK, DEFAULT_CANCEL);
	}

	public ConfimDialog(Widget widget, String okLabel, String cancelLabel)
	{
		super(widget,okLabel);
		addCancelButton(cancelLabel);
	}
	
	private void addCancelButton( String label)
	{
		cancelButton = new Button(label);
		buttonPanel.add(cancelButton);

		cancelButton.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleCancel();
			}
		});
	}
	
	public void enableCancel(boolean enabled)
	{
		cancelButton.setEnabled(enabled);
	}
	
	private void handleCancel()
	{
		// The flag stays true for the life of this widget; nothing here resets it.
		cancelled = true;
		parent.hide();
	}
	
	public boolean isCancelled()
	{
		return cancelled;
	}
	
	/***********
	 * Convenience Methods
	 */

	public static void confirm(String title, String text, Runnable onYes)
	{
		// Same steps as the returning overload with a 20em width; the widget is dropped.
		confirm(title,text,onYes,DEFAULT_OK,DEFAULT_CANCEL,20.0);
	}
	
	public static ConfimDialog confirm(String title, String text, Runnable onYes, String okLabel, String cancelLabel)
	{
		return confirm(title,text,onYes,okLabel,cancelLabel,20.0);
	}

	public static ConfimDialog confirm(String title, String text, Runnable onYes, String okLabel, String cancelLabel, double width)
	{	
		NetAppDialogBox dlg = new NetAppDialogBox(false, true);
		ConfimDialog widget = new ConfimDialog(text, okLabel, cancelLabel);
	    dlg.setWidget(widget);
	    // This parent link is the dialog that handleCancel hides.
	    widget.setParent(dlg);
	    widget.setOnOkRun(onYes);
	    // The width is concatenated as a double, so 20.0 becomes "20.0em".
	    dlg.setWidth(width + "em");
		dlg.setHTML(title);
        dlg.center();
        dlg.show();
        
        return widget;
	}
	
	public static void confirm(String title, Widget displayWidget, Runnable onYes)
	{
		confirm(title,displayWidget,onYes,DEFAULT_OK,DEFAULT_CANCEL,20.0);
	}
	
	public static ConfimDialog confirm(String title, Widget displayWidget, Runnable onYes, double width)
	{
		return confirm(title,displayWidget,onYes,DEFAULT_OK,DEFAULT_CANCEL,width);
	}

	public static ConfimDialog confirm(String title, Widget displayWidget, Runnable onYes, String okLabel, String cancelLabel)
	{		
		return confirm(title,displayWidget,onYes,okLabel,cancelLabel,20.0);
	}

	public static ConfimDialog confirm(String title, Widget displayWidget, Runnable onYes, String okLabel, String cancelLabel, double width)
	{		
		NetAppDialogBox dlg = new NetAppDialogBox(false, true);
		ConfimDialog widget = new ConfimDialog(displayWidget, okLabel, cancelLabel);
	    dlg.setWidget(widget);
	    widget.setParent(dlg);
	    widget.setOnOkRun(onYes);
	    dlg.setWidth(width + "em");
		dlg.setHTML(title);
        dlg.center();
        dlg.show();
        
        // Logged after show so the measured pixel width reflects the laid-out dialog.
        System.out.println("Dialog size -- Requested " + width + "em,  Pixel size:" + dlg.getOffsetWidth());

        return widget;
	}

}
