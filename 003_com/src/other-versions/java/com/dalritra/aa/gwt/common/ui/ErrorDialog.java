/*
 * Shows a message as HTML above a rule and a right-aligned OK button in a one-column table. OK
 * hides the parent dialog box and then runs the done action if one is set; showError builds that
 * dialog box, wires both links, titles, centers and shows it.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

public class ErrorDialog extends Composite
{
	private final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
	
	FlexTable main = new FlexTable();
	Button okButton = new Button(resource.OKDialog_1());
	Runnable onOkRun;
	
	NetAppDialogBox parentDialog;
	
	public ErrorDialog(String text)
	{	
		initWidget(main);
		
		int row = 0;
		main.setWidget(row, 0, new HTML(text));
		
		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setSpacing(6);
		
		row++;
		main.setWidget(row,0,new HTML("<hr>"));
		main.getFlexCellFormatter().setColSpan(row,0,1);
		
		row++;
		buttonPanel.add(okButton);
		main.setWidget(row,0,buttonPanel);
		main.getFlexCellFormatter().setWidth(row,0,"100%");
		main.getFlexCellFormatter().setColSpan(row,0,1);
		main.getFlexCellFormatter().setHorizontalAlignment(row,0,HasHorizontalAlignment.ALIGN_RIGHT );
		
		okButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event)
			{
				handleOk();
			}
		});

		
	}
	
	public Runnable getOnOkRun()
	{
		return onOkRun;
	}

	/**
	 * Stores the action that getOnOkRun returns and handleOk runs; null means OK only closes.
	 */
	public void setOnDone(Runnable onOkRun)
	{
		this.onOkRun = onOkRun;
	}

	public void setParentDialog(NetAppDialogBox dialog)
	{
		parentDialog = dialog;
	}
	
	private void handleOk()
	{
		// parentDialog must be set before OK is clicked, as showError does; the dialog is hidden
		// before the action runs.
		parentDialog.hide();
		if (onOkRun!=null)
			onOkRun.run();
	}
	
	/***********
	 * Static Method to create an Error message box
	 */

	public static void showError(String title, String text, Runnable onDone)
	{
		NetAppDialogBox dlg = new NetAppDialogBox(false, true);
		ErrorDialog widget = new ErrorDialog(text);
		widget.setParentDialog(dlg);
		widget.setOnDone(onDone);
	    dlg.add(widget);
		dlg.setHTML(title);
        dlg.center();
        dlg.show();
	}
}
