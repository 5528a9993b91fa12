package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.event.shared.EventHandler;

/**
 * A handler interface for double-click selection events.
 */
public interface DCSelectionEventHandler<T> extends EventHandler
{
	/**
	   * Called when an item is selected by double click.
	   *
	   * @param event
	   *            selection event
	   */
	  void onDCSelection(DCSelectionEvent<T> event);

}
