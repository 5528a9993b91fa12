/*
 * GWT event that carries the FolderTreeData chosen by a click on a perspective. dispatch hands the
 * event to PerspectiveClickEventHandler.onClick, and handlers register against the shared static
 * TYPE.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.GwtEvent;
import com.dalritra.aa.arraymgt.common.FolderTreeData;

public class PerspectiveClickEvent extends GwtEvent<PerspectiveClickEventHandler> {
	public static Type<PerspectiveClickEventHandler> TYPE = new Type<PerspectiveClickEventHandler>();
	FolderTreeData perspectiveData;
	
	public PerspectiveClickEvent(FolderTreeData selectedData) {
		this.perspectiveData = selectedData;
	}
	
	public FolderTreeData getPerspectiveData() {
		return perspectiveData;
	}

	@Override
	public Type<PerspectiveClickEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(PerspectiveClickEventHandler handler) {
		handler.onClick(this);
	}

}
