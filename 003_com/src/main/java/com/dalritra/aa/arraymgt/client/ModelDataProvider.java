/*
 * Feeds the children of one tree node, looked up by id in a MainTreeModel, to a GWT cell display.
 * Whenever the display asks for a range, or pushUpdate is called after the model changes, the
 * node's current child list is sent as the full row data.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.HasData;
import com.dalritra.aa.arraymgt.common.FolderTreeData;
import com.dalritra.aa.arraymgt.common.TreeData;

public class ModelDataProvider extends AsyncDataProvider<TreeData> {

	String id;
	MainTreeModel model;
	HasData<TreeData> display = null;
	
	ModelDataProvider(MainTreeModel model, String id) {
		this.model = model;
		this.id = id;
	}

	@Override
	protected void onRangeChanged(HasData<TreeData> display) {
		this.display = display;
		pushUpdate();
	}
	
	/**
	 * A folder sends its child count as exact and its children starting at row 0; a non-folder
	 * sends zero rows. If the node is gone from the model, the remembered display is detached and
	 * forgotten.
	 */
	public void pushUpdate() {
		TreeData treeData = model.getTreeData(id);
		if (treeData != null) {
			if (treeData instanceof FolderTreeData) {
				updateRowCount(
						((FolderTreeData) treeData).getChildCount(),
						true);
				updateRowData(0,
						((FolderTreeData) treeData).getChildren());
			} else {
				updateRowCount(0, true);
			}
		} else if (display != null) {
			this.removeDataDisplay(display);
			this.display = null;
		}
	}

}
