/*
 * Tree item shown as an HTML label that keeps a reference to its owning item, so code holding just
 * the label widget can get the item back.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.TreeItem;

public class DndTreeItem extends TreeItem
{
	public class TreeItemLabel extends HTML
	{
		TreeItem item;

		public TreeItemLabel(String html, TreeItem treeItem)
		{
			super(html);
			item = treeItem;
		}

		public TreeItem getTreeItem()
		{
			return item;
		}
	}

	public DndTreeItem(String html)
	{
		setWidget(new TreeItemLabel(html,this));		
	}

}
