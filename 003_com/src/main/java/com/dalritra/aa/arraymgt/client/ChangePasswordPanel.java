/*
 * Two password fields with OK and Cancel buttons for entering a new password. OK reaches the
 * callback only when both fields match; otherwise the confirm field is emptied and focused for
 * another try. Cancel always goes straight to the callback, and the caller reads the chosen value
 * with getPassword.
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
import com.google.gwt.user.client.ui.TextBox;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DialogCallback;

public class ChangePasswordPanel extends Composite 
{
	FlexTable main = new FlexTable();

	PasswordTextBox passwd1 = new PasswordTextBox();
	PasswordTextBox passwd2 = new PasswordTextBox();
	TextBox wwn = new TextBox();
	private static final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT
			.create(ArrayMgmtMessages.class);
	private final Button cancelButton = new Button(resource.ChangePasswordPanel_0());
	private final Button okButton = new Button(resource.ChangePasswordPanel_1());
	DialogCallback callback;

	
	public ChangePasswordPanel()
	{
		initWidget(main);
		
		// Row index: 0 holds the password, 1 its confirmation, and 2 the buttons under the field
		// column.
		int x = 0;
		Label l = new Label(resource.ChangePasswordPanel_2());
		main.setWidget(x,  0, l);
		main.setWidget(x,  1, passwd1);
		main.getFlexCellFormatter().setHorizontalAlignment(x,0,HasHorizontalAlignment.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(x,1,HasHorizontalAlignment.ALIGN_LEFT);
		
		x++;
		l = new Label(resource.ChangePasswordPanel_3());
		main.setWidget(x,  0, l);
		main.setWidget(x,  1, passwd2);
		main.getFlexCellFormatter().setHorizontalAlignment(x,0,HasHorizontalAlignment.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(x,1,HasHorizontalAlignment.ALIGN_LEFT);

		x++;
	  // A nested table keeps OK and Cancel side by side in one cell.
	  FlexTable buttonBox = new FlexTable();
		buttonBox.setWidget(0, 0, okButton);
		okButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				onOk();
			}
		});
		
		cancelButton.addClickHandler(new ClickHandler() {			
			@Override
			public void onClick(ClickEvent event) {
				onCancel();
			}
		});
		buttonBox.setWidget(0, 1, cancelButton);
		
		main.setWidget(x,  1, buttonBox);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_RIGHT);
	}
	
	
	public void validate()
	{
	}

	public String getPassword()
	{
		// Reads the first field, which matches the second only once OK has passed.
		return passwd1.getText();
	}
	
	/**
	 * Must be set before either button is clicked, since both handlers call it without a null
	 * check.
	 */
	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}
	
	private void onOk() {
		// Plain string comparison, so two empty fields count as matching and pass.
		if (!passwd1.getText().equals(passwd2.getText())) {
			passwd2.setText("");
			passwd2.setFocus(true);
			return;
		}
		callback.onOk();
	}
	
	private void onCancel() {
		callback.onCancel();
	}
	
}
