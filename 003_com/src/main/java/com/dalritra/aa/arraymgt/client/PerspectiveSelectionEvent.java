/*
 * GWT event that carries the FolderTreeData chosen when a perspective is selected. dispatch hands
 * the event to PerspectiveSelectionEventHandler.onSelection, and handlers register against the
 * shared static TYPE.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.GwtEvent;
import com.dalritra.aa.arraymgt.common.FolderTreeData;

public class PerspectiveSelectionEvent extends
		GwtEvent<PerspectiveSelectionEventHandler> {
	public static Type<PerspectiveSelectionEventHandler> TYPE = new Type<PerspectiveSelectionEventHandler>();
	FolderTreeData perspectiveData;
	
	public PerspectiveSelectionEvent(FolderTreeData selectedData) {
		this.perspectiveData = selectedData;
	}
	
	public FolderTreeData getPerspectiveData() {
		return perspectiveData;
	}

	@Override
	public Type<PerspectiveSelectionEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PerspectiveSelectionEventHandler handler) {
		handler.onSelection(this);
	}

}
