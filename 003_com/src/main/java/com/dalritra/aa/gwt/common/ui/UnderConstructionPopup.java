/*
 * Shows a dialog with an under-construction image beside an HTML message, a horizontal rule, and
 * an OK button. showPopup builds the dialog and this widget, links them, and stores the callback.
 * Clicking OK hides the dialog and then runs the callback if one was given.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

/**
 * Puts a busy under construction image here until it gets done
 */
public class UnderConstructionPopup  extends Composite {

	private final CommonGwtMessages resource = (CommonGwtMessages) GWT.create(CommonGwtMessages.class);
	FlexTable main = new FlexTable();

	NetAppDialogBox parentDialog;
	Runnable onDone;

	Button okButton = new Button(resource.OKDialog_1());

	/**
	 * Display the message, show busy image, provide OK button for getting rid of this message 
	 * @param text: html text of the message to appear in dialog.
	 */
	public UnderConstructionPopup(String text){
		// The table has three rows: row 0 holds the image and the message, row 1 holds a rule
		// spanning both columns, and row 2 holds the button panel, spanning both columns and
		// aligned right.
		initWidget(main);
		int row =0;
		// title = image, text & buttons
		ImageResource res = ClientResources.INSTANCE.underConstruction();
		Image img = new Image(res);
		main.setWidget(row, 0, img);
		main.setWidget(row, 1, new HTML(text));

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setSpacing(6);
		row++;
		main.setWidget(row, 0, new HTML("<hr>"));
		main.getFlexCellFormatter().setColSpan(row, 0, 2);
		row++;
		buttonPanel.add(okButton);
		main.setWidget(row, 0, buttonPanel);
		main.getFlexCellFormatter().setWidth(row, 0, "100%");
		main.getFlexCellFormatter().setColSpan(row, 0, 2);
		main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);

		okButton.addClickHandler(new ClickHandler() {

			public void onClick(ClickEvent event) {
				handleOk();
			}
		});	
	}

	public void setParentDialog(NetAppDialogBox parent){
		parentDialog = parent;
	}

	/**
	 * Needs setParentDialog to have been called first; showPopup does this, but a widget built
	 * only through the constructor has no dialog.
	 */
	private void handleOk(){
		parentDialog.hide();
		if (onDone != null) {
			onDone.run();
		}
	}

	/**
	 * The title goes through setHTML, so it is rendered as HTML; onDone may be null.
	 */
	public static void showPopup(String title, String text, Runnable onDone){
		NetAppDialogBox dlg = new NetAppDialogBox(false, true);
		UnderConstructionPopup widget = new UnderConstructionPopup(text);

		widget.setParentDialog(dlg);
		widget.onDone = onDone;
		dlg.add(widget);
		dlg.setHTML(title);
		dlg.center();
		dlg.show();
	}

}
