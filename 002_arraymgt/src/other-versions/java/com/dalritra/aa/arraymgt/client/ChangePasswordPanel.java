/*
 * Collects a new password twice and reports the user's choice through a DialogCallback. The
 * constructor lays out a FlexTable with two label/password rows and an OK/Cancel box in the second
 * column of the third row. The buttons' handlers call onOk and onCancel, which forward to the
 * callback. setCallback must be called before either button is clicked, since both handlers use
 * the field without a null check.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PasswordTextBox;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DialogCallback;

public class ChangePasswordPanel extends Composite {

	FlexTable main = new FlexTable();
	PasswordTextBox passwd1 = new PasswordTextBox();
	PasswordTextBox passwd2 = new PasswordTextBox();
	private final static ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	private final Button cancelButton = new Button(resource.ChangePasswordPanel_0());
	private final Button okButton = new Button(resource.ChangePasswordPanel_1()); //$NON-NLS-1$
	DialogCallback callback;
	
	
	public ChangePasswordPanel() {
		initWidget(main);
		// x tracks the current row: 0 and 1 for the two password rows, 2 for the buttons.
		int x=0;
		Label l = new Label(resource.ChangePasswordPanel_2());
		main.setWidget(x, 0, l);
		main.setWidget(x, 1, passwd1);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_LEFT);
		x++;
		l = new Label(resource.ChangePasswordPanel_3());
		main.setWidget(x, 0, l);
		main.setWidget(x, 1, passwd2);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_LEFT);

		x++;
		FlexTable buttonBox = new FlexTable();
		buttonBox.setWidget(0, 0, okButton);
		okButton.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				onOk();
			}
		});
		cancelButton.addClickHandler(new ClickHandler() {
			
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});
		buttonBox.setWidget(0, 1, cancelButton);
		main.setWidget(x, 1, buttonBox);		
		main.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_RIGHT);
	}
	
	public void validate() {
	}
	
	/**
	 * Reads the first box only; after a successful OK both boxes hold the same text.
	 */
	public String getPassword() {
		return passwd1.getText();
	}
	
	public void setCallback(DialogCallback callback) {
		this.callback=callback;
	}

	/**
	 * Mismatched entries keep the dialog open and select the second box for retyping; matching
	 * entries, including two empty ones, go straight to the callback with no other checks.
	 */
	private void onOk() {
		if (!passwd1.getText().equals(passwd2.getText())) {
			passwd2.setFocus(true);
			passwd2.selectAll();
			return;
		}
		callback.onOk();
	}
	
	private void onCancel() {
		callback.onCancel();
	}

   
}
