/*
 * Dialog body that asks for one host name or IP address and offers OK and Cancel buttons. The form
 * is a FlexTable: row 0 holds a right-aligned label and the input box, and row 1 holds the buttons
 * in column 1, under the input. Both buttons forward straight to the DialogCallback given to the
 * constructor, and the caller reads the entered value with getIpAddr.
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
import com.google.gwt.user.client.ui.TextBox;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox;

public class InBandDiscoverPanel extends Composite {
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	FlexTable main;
	TextBox ipAddr1;
	TextBox wwn;
	private final Button cancelButton;
	private final Button okButton;
	DialogCallback callback;

	/**
	 * callback must be non-null, because onOk and onCancel call it without a check.
	 */
	public InBandDiscoverPanel(DialogCallback callback) {
		main = new FlexTable();
		ipAddr1 = new RestrictedTextBox.DnsHostNameOrIPTextBox();
		wwn = new TextBox();
		cancelButton = new Button(resource.InBandDiscoverPanel_0());
		okButton = new Button(resource.InBandDiscoverPanel_1());

		this.callback = callback;
		initWidget(main);

		// x is the current table row; it is advanced after the input row so the button row lands
		// below it.
		int x = 0;

		String text = resource.InBandDiscoverPanel_2();
		Label l = new Label(text);
		main.setWidget(x, 0, l);
		main.setWidget(x, 1, ipAddr1);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 1,
				HasHorizontalAlignment.ALIGN_LEFT);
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
		main.getFlexCellFormatter().setHorizontalAlignment(x, 1,
				HasHorizontalAlignment.ALIGN_RIGHT);
	}

	private void onOk() {
		callback.onOk();
	}

	private void onCancel() {
		callback.onCancel();
	}

	/**
	 * Returns the text as typed; any limit on what can be typed comes from
	 * RestrictedTextBox.DnsHostNameOrIPTextBox.
	 */
	public String getIpAddr() {
		return ipAddr1.getText();
	}
}
