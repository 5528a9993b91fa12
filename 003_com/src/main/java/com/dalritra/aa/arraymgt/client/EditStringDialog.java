/*
 * A modal text-entry dialog that shows an optional instruction row, a caption with a single text
 * box, and OK/Cancel buttons, and reports which button was pressed through a DialogCallback. The
 * constructor builds the whole table, sets tab order and focus, titles and centres the dialog, and
 * only then applies the initial value. After OK, callers read the entered text with getString;
 * each button hides the dialog before notifying the callback.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.NetAppDialogBox;
import com.dalritra.aa.gwt.common.ui.RestrictedTextBox;

public class EditStringDialog extends NetAppDialogBox implements HasTabOrder {

	FlexTable main = new FlexTable();

	TextBox stringField;

	/**
	 * Shared by every instance and created once per class; the delegating constructor reads it for
	 * its default instructions.
	 */
	protected static ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT
			.create(ArrayMgmtMessages.class);
	private Button cancelButton;
	private Button okButton;

	/**
	 * Must be non-null by the time a button is clicked, whether set here or through setCallback,
	 * since onOk and onCancel call it without a check.
	 */
	DialogCallback callback;

	public EditStringDialog(String title, String initialValue, DialogCallback callback) {
		// Delegates with the default instructions from the message bundle, so this form always
		// shows an instruction row.
		this(title, resource.EditStringDialog_5(), initialValue, callback);
	}

	public EditStringDialog(String title, String instructions, String initialValue, DialogCallback callback) {
		super(false, true);
		this.callback = callback;
		// Running row index: when instructions are given they take row 0 and span both columns,
		// which pushes the caption/field row to 1 and the buttons to 2.
		int x = 0;
		if (instructions != null) {
			HTML instructLabel = new HTML(instructions);
			instructLabel.setHeight("2em");
			main.setWidget(x, 0, instructLabel);
			main.getFlexCellFormatter().setColSpan(x, 0, 2);
			x++;
		}

		String text = title + ":";

		Label l = new Label(text);

		main.setWidget(x, 0, l);
		stringField = new RestrictedTextBox.UserLabelTextBox();
		main.setWidget(x, 1, stringField);

		main.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_LEFT);

		x++;

		String okLabel = resource.EditStringDialog_1();
		String cancelLabel = resource.EditStringDialog_0();
		okButton = new Button(okLabel);
		cancelButton = new Button(cancelLabel);
		// Both buttons get the same width in em, taken from the longer label: an OK label of 2
		// characters and a cancel label of 6 give 6em each. On equal lengths the cancel length is
		// used, which is the same number.
		if (okLabel.length() > cancelLabel.length()) {
			okButton.setWidth(okLabel.length() + "em");
			cancelButton.setWidth(okLabel.length() + "em");
		} else {
			okButton.setWidth(cancelLabel.length() + "em");
			cancelButton.setWidth(cancelLabel.length() + "em");
		}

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

		// The button table goes in column 1 only, so it lines up under the text box rather than
		// the caption.
		main.setWidget(x, 1, buttonBox);
		main.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_RIGHT);

		setTabOrder();
		setInitialFocus(stringField);
		add(main);
		setTitle(generateDialogTitle(title));
		setHTML(generateDialogTitle(title));
		center();
		// Applied last, after layout and centring; a null initial value leaves the box empty.
		if (initialValue != null) {
			stringField.setText(initialValue);
		}

	}

	public String generateDialogTitle(String title) {
		return resource.EditStringDialog_3(title);
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	private void onOk() {
		hide();
		callback.onOk();
	}

	private void onCancel() {
		hide();
		callback.onCancel();
	}

	public String getString() {
		return stringField.getText();
	}

	public void setString(String text) {
		stringField.setText(text);
	}

	@Override
	public int setTabOrder(int startTabIndex) {
		int index = startTabIndex;

		stringField.setTabIndex(index++);
		okButton.setTabIndex(index++);
		cancelButton.setTabIndex(index++);

		return index - startTabIndex;
	}

	@Override
	public int setTabOrder() {
		return setTabOrder(1);
	}

}
