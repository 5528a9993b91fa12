package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.TreeItem;

/**
 * A <code>TreeItem</code> whose widget is an HTML label that keeps a reference
 * back to the tree item.
 */
public class DndTreeItem extends TreeItem
{

  public static class TreeItemLabel extends HTML
  {
    TreeItem item;

    public TreeItemLabel(String html, TreeItem item) {
      super(html);
      this.item = item;
    }

    public TreeItem getTreeItem() {
      return item;
    }
  }

  /**
   * The label keeps a back-reference, so a handler that receives only the label widget can reach
   * its tree item through getTreeItem().
   */
  public DndTreeItem(String html) {
    super();
    setWidget(new TreeItemLabel(html, this));
  }
}
