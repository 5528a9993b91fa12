/*
 * Extends CheckboxCell only to filter browser events, checking the rendered input before
 * delegating.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.InputElement;
import com.google.gwt.dom.client.NativeEvent;

/**
 * Checkbox cell of the discovery table. Rows of arrays that are already managed get their
 * checkbox disabled in the rendered markup; this cell then ignores clicks and keys on it, so such
 * a row cannot be checked.
 */
public class DiscoveryCheckboxCell extends CheckboxCell {

	/**
	 * Both flags pass straight to CheckboxCell, which uses them for its selection behaviour.
	 */
	public DiscoveryCheckboxCell(boolean dependsOnSelection, boolean handlesSelection) {
		super(dependsOnSelection, handlesSelection);
	}

	@Override
	public void onBrowserEvent(Context context, Element parent, Boolean value,
			NativeEvent event, ValueUpdater<Boolean> valueUpdater) {
		// Assumes the input is the parent's first child. Returning early means neither the value
		// updater nor the selection model sees the event.
		InputElement input = parent.getFirstChild().cast();
		if (input.isDisabled()) {
			return;
		}
		super.onBrowserEvent(context, parent, value, event, valueUpdater);
	}
}
