/*
 * Dialog body for picking a destination folder: a scrollable Tree fills the top row, and OK and
 * Cancel buttons sit right-aligned below it. OK is enabled only while a tree item is selected;
 * handleEnableDisable keeps it in step, running once at construction and again on each selection.
 * Button clicks are forwarded to the DialogCallback set through setCallback. getSelectedFolderId
 * reads the id from the TreeData attached to the selected item.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.cellview.client.CellTree;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.google.gwt.user.client.ui.TextBox;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.TreeData;
import com.dalritra.aa.gwt.common.ui.DialogCallback;

public class MoveToFolderPanel extends Composite {

	FlexTable main;
	TextBox folderName;
	private final ArrayMgmtMessages resource = GWT
			.create(ArrayMgmtMessages.class);
	
	private final Button cancelButton;
	private final Button okButton;
	DialogCallback callback;
	MainTreeModel model = new MainTreeModel();
	/**
	 * Each item's user object must be a TreeData, because the selection code casts it without a
	 * check.
	 */
	Tree tree;
	
	public MoveToFolderPanel() {
		main = new FlexTable();
		folderName = new TextBox();
		cancelButton = new Button(resource.MoveToFolderPanel_0());
		okButton = new Button(resource.MoveToFolderPanel_1());


		int x = 0;
		initWidget(main);

		FlexTable buttonBox = new FlexTable();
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

		tree = new Tree();
		// Every selection change re-runs handleEnableDisable, so the OK button follows the tree's
		// current selection.
		tree.addSelectionHandler(new SelectionHandler<TreeItem>() {

			@Override
			public void onSelection(SelectionEvent<TreeItem> event) {
				
				TreeItem item = event.getSelectedItem();
				
				if(item != null) {
					TreeData data = (TreeData) item.getUserObject();
				}
				handleEnableDisable();
				
			}
		});
		
		CellTree.Resources res = GWT.create(CellTree.BasicResources.class);
		ScrollPanel treeScroller = new ScrollPanel(tree);
		tree.setSize("100%", "100%");		
		
		main.setWidget(x, 0, treeScroller);
		main.getFlexCellFormatter().setVerticalAlignment(x, 0,
				HasVerticalAlignment.ALIGN_TOP);
		main.getFlexCellFormatter().setHeight(x, 0, "100%");
		main.getFlexCellFormatter().setWidth(x, 0, "100%");
		x++;

		buttonBox.setWidget(0, 0, okButton);
		buttonBox.setWidget(0, 1, cancelButton);
		main.setWidget(x, 0, buttonBox);
		main.getFlexCellFormatter().setWidth(x, 0, "100%");
		main.getFlexCellFormatter().setHorizontalAlignment(x, 0,
				HasHorizontalAlignment.ALIGN_RIGHT);

		// No item is selected yet, so this call starts the OK button disabled.
		handleEnableDisable();
	}

	/**
	 * Must be called before either button is clicked, since onOk and onCancel call the callback
	 * without a null check.
	 */
	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	private void onOk() {
		callback.onOk();
	}

	private void onCancel() {
		callback.onCancel();
	}

	private void handleEnableDisable() {
		TreeItem item = tree.getSelectedItem();
		if (item != null) {
			TreeData data = (TreeData) item.getUserObject();
			okButton.setEnabled(true);
		} else {
			okButton.setEnabled(false);
		}
	}
	
	/**
	 * Returns null when nothing is selected; otherwise it returns the id of the selected item's
	 * TreeData.
	 */
	public String getSelectedFolderId() {
		String id = null;
		
		TreeItem item = tree.getSelectedItem();
		if(item != null) {
			TreeData data = (TreeData) item.getUserObject();
			id = data.getId();
		}
		
		return id;
	}
}
