package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.widget.core.client.menu.CheckMenuItem;
import com.sencha.gxt.widget.core.client.menu.Item;
import com.sencha.gxt.widget.core.client.menu.MenuItem;

// Handles mouse clicks and hovers over the data grid's menus: activates the
// item under the mouse and, on click, toggles check items and fires selection.
class ControlledMouseClickPreviewHandler implements
Event.NativePreviewHandler {

	@Override
	public void onPreviewNativeEvent(Event.NativePreviewEvent event) {
		switch (event.getTypeInt()) {
			case Event.ONCLICK:
			case Event.ONMOUSEOVER:
				// The most recently opened submenu is tracked so that its
				// items can be handled as well as those of the main menu.
				if (DataGridTableWidgetSencha.subMenu != null
						&& DataGridTableWidgetSencha.subMenu.isVisible()) {
					// The event target is matched against the tracked submenu's items. A non-null
					// subMenu is ignored while it is hidden.
					Widget item = DataGridTableWidgetSencha.subMenu
							.findWidget(event.getNativeEvent()
									.getEventTarget().<Element> cast());
					if (item != null && (item instanceof Item)) {
						Item active = (Item) item;
						if (active instanceof MenuItem) {
							CheckMenuItem cm = active instanceof CheckMenuItem ? (CheckMenuItem) active : null;
							DataGridTableWidgetSencha.subMenu
									.setActiveItem(item, true);
							// A hover only activates the item. A click also flips the check state
							// before the selection fires, so listeners see the new state.
							if (event.getTypeInt() == Event.ONCLICK) {
								if (cm != null) {
									if (cm.isChecked())
										cm.setChecked(false);
									else
										cm.setChecked(true);
								}
								SelectionEvent.fire(active, active);
							}
						}
					}
				}
				// Runs after the submenu block, so when both menus are visible each one is
				// searched.
				if (DataGridTableWidgetSencha.menu != null
						&& DataGridTableWidgetSencha.menu.isVisible()) {
					Widget item = DataGridTableWidgetSencha.menu
							.findWidget(event.getNativeEvent()
									.getEventTarget().<Element> cast());
					if (item != null && (item instanceof Item)) {
						Item active = (Item) item;
						if (active instanceof MenuItem) {
							MenuItem menuItem = (MenuItem) active;
							DataGridTableWidgetSencha.menu.setActiveItem(
									item, true);
							// The submenu of an item hovered or clicked in the main menu becomes
							// the tracked submenu. That reference stays until another item with a
							// submenu replaces it.
							if (menuItem.getSubMenu() != null)
								DataGridTableWidgetSencha.subMenu = menuItem
										.getSubMenu();
							if (event.getTypeInt() == Event.ONCLICK) {
								SelectionEvent.fire(active, active);
							}
						}
					}
				}
			default:
				break;
		}
	}
}
