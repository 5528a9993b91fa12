/*
 * A panel for creating or editing a tag type: a name field, a text box with Add to append values,
 * and a list box with Delete to remove the selected value. setupUI builds the layout for both
 * constructors; the edit constructor then fills the name and list from its arguments. OK and
 * Cancel only forward to the DialogCallback, so the caller reads the result through getTagName and
 * getValues. In edit mode deletions are also applied to the list passed to the constructor.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ListBox;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DialogCallback;

import java.util.ArrayList;
import java.util.List;

public class EditTagTypePanel extends Composite {

	DialogCallback callback;

	DockLayoutPanel mainPanel = new DockLayoutPanel(Style.Unit.EM);

	/**
	 * Declared before the buttons because their field initializers read it for their labels; Java
	 * runs field initializers in declaration order, so moving it below them would leave it null
	 * there.
	 */
	private final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT
			.create(ArrayMgmtMessages.class);

	private final Button cancelButton = new Button(resource.EditTagTypePanel_0());
	private final Button okButton = new Button(resource.EditTagTypePanel_1());
	TextBox nameField = new TextBox();

	ListBox valueListBox = new ListBox();

	String tagKey;
	/**
	 * Null in create mode; in edit mode it is the caller's list object itself, and the Delete
	 * handler removes entries from it.
	 */
	List<String> tagValues;

	boolean create;

	public EditTagTypePanel() {
		super();
		create = true;
		tagKey = null;
		tagValues = null;
		setupUI();
	}

	/**
	 * Edit mode: values must be non-null, because the loop below iterates it directly. Items enter
	 * the list box in list order, so indices match tagValues.
	 */
	public EditTagTypePanel(String tt, List<String> values) {
		create = false;
		tagKey = tt;
		tagValues = values;

		setupUI();

		nameField.setText(tt);

		for (String tv : values) {
			valueListBox.addItem(tv);
		}
	}

	private void setupUI() {
		// initWidget must run before the composite is used, and it runs here so both constructors
		// go through it exactly once.
		initWidget(mainPanel);
		FlexTable topPanel = new FlexTable();

		topPanel.setCellSpacing(4);

		topPanel.setWidget(0, 0, new Label(resource.EditTagTypePanel_2()));
		topPanel.setWidget(0, 1, nameField);
		nameField.setWidth("14em");

		Label valueLabel = new Label(resource.EditTagTypePanel_4());
		final TextBox valueTextBox = new TextBox();
		valueTextBox.setWidth("14em");
		Button valueAddButton = new Button(resource.EditTagTypePanel_3());
		valueAddButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Empty input is ignored; duplicates are not checked, so the same value can be
				// added twice.
				final String v = valueTextBox.getText();
				if (v != null && !v.equals("")) {
					valueListBox.addItem(v);
					valueTextBox.setValue("");
				}
			}
		});
		topPanel.setWidget(1, 0, valueLabel);
		topPanel.setWidget(1, 1, valueTextBox);
		topPanel.setWidget(1, 2, valueAddButton);

		ScrollPanel sp = new ScrollPanel(valueListBox);
		sp.setHeight("100%");
		topPanel.setWidget(2, 1, sp);
		Button valueDelButton = new Button(resource.EditTagTypePanel_10());
		valueDelButton.addClickHandler(new ClickHandler() {

			@Override
			public void onClick(ClickEvent event) {
				// Nothing happens when no item is selected (index -1).
				final int sel = valueListBox.getSelectedIndex();
				if (sel < 0) {
					return;
				}
				// New values are appended after the loaded ones, and deletions remove the same
				// index from both lists, so an index below tagValues.size() refers to the same
				// entry in both; indices at or beyond that size belong to values added in this
				// panel.
				if (tagValues != null && sel < tagValues.size()) {
					tagValues.remove(sel);
				}
				valueListBox.removeItem(sel);
			}
		});
		topPanel.setWidget(2, 2, valueDelButton);

		valueListBox.setVisibleItemCount(12);
		valueListBox.setWidth("15em");
		valueListBox.setHeight("20em");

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

		HorizontalPanel outerButtonPanel = new HorizontalPanel();
		outerButtonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		HorizontalPanel buttonPanel = new HorizontalPanel();
		buttonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);

		buttonPanel.setSpacing(6);

		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		outerButtonPanel.add(buttonPanel);

		// Sizes are in em, as set by the DockLayoutPanel unit: 2 for the north area, 3 for the
		// south button row.
		mainPanel.addNorth(topPanel, 2.0);
		mainPanel.addSouth(outerButtonPanel, 3.0);
		mainPanel.add(topPanel);
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	private void onOk() {
		callback.onOk();
	}

	private void onCancel() {
		callback.onCancel();
	}

	public String getTagName() {
		return nameField.getText();
	}

	public List<String> getValues() {

		// Builds a fresh list on each call from the list box values, which for items added with
		// addItem(String) equal their text.
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < valueListBox.getItemCount(); i++) {
			values.add(valueListBox.getValue(i));
		}
		return values;
	}

	/**
	 * Styles the inner dock panel instead of the composite's default target.
	 */
	public void addStyleName(String styleName) {
		mainPanel.addStyleName(styleName);
	}
}
