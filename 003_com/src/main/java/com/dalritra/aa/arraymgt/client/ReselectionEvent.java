/*
 * Defines a GWT event that carries the tree item being reselected, which is dispatched to handlers
 * through onReselection. getSeletectedData exposes the item's user object when it is a TreeData,
 * and returns null otherwise.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.user.client.ui.TreeItem;
import com.dalritra.aa.arraymgt.common.TreeData;

public class ReselectionEvent extends GwtEvent<ReselectionEventHandler> {
	
	public static Type<ReselectionEventHandler> TYPE = new Type<ReselectionEventHandler>();
	TreeItem treeItem;

	public ReselectionEvent(TreeItem ti) {
		treeItem = ti;
	}
	public TreeItem getSelection() {return treeItem;}
	/**
	 * Returns null when the item is null or its user object is not a TreeData, so callers must
	 * check the result for null.
	 */
	public TreeData getSeletectedData() {
		TreeData result = null;
		if(treeItem != null && treeItem.getUserObject() instanceof TreeData) {
			result = (TreeData) treeItem.getUserObject();
		}
		return result;
	}

	@Override
	public Type<ReselectionEventHandler> getAssociatedType() {
		return TYPE;
	}

	@Override
	protected void dispatch(ReselectionEventHandler handler) {
		handler.onReselection(this);
	}

}
