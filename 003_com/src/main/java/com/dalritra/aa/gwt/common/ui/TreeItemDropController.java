/*
 * Makes one DndTreeItem's widget a drop target. Entering it with a drag adds a highlight style and
 * leaving removes that style. Dropping a DndTreeItem.TreeItemLabel dragged by a TreeDragController
 * moves that label's tree item under the target, but only when the target had children.
 */
package com.dalritra.aa.gwt.common.ui;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.drop.AbstractDropController;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

public class TreeItemDropController extends AbstractDropController {
  Tree tree;
  TreeItem targetTreeItem;
  boolean folder = false;
   
  public TreeItemDropController(Tree tree, DndTreeItem item) {
    super(item.getWidget());
    this.tree = tree;
    this.targetTreeItem = item;
    // Decided once, here: an item with no children at construction never accepts drops, even if it
    // gains children later.
    folder= (item.getChildCount() > 0);
  }

  @Override
  public void onDrop(DragContext context) {
    // only folders accept items dragged out of the tree
    if (folder && context.dragController instanceof TreeDragController &&
    		context.draggable instanceof DndTreeItem.TreeItemLabel ) {
         TreeItem droppedItem = ((DndTreeItem.TreeItemLabel)context.draggable).getTreeItem();
         if (droppedItem != null) {
             // The item is detached from the tree first and then attached under the target folder.
             tree.removeItem(droppedItem);
             targetTreeItem.addItem(droppedItem);
         }
     }

  }

  @Override
  public void onEnter(DragContext context) {
    super.onEnter(context);
    getDropTarget().addStyleName("html-box-dropTarget-engage");
  }

  @Override
  public void onLeave(DragContext context) {
    getDropTarget().removeStyleName("html-box-dropTarget-engage");
    super.onLeave(context);
  }
}
