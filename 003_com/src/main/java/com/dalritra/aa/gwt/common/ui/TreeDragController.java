/*
 * A drag controller for tree items that drags a proxy and, when a drag starts, records the tree's
 * selected item in the public selectedItem field. The three save and restore methods have empty
 * bodies, and the remaining overrides only call super.
 */
package com.dalritra.aa.gwt.common.ui;

import com.allen_sauer.gwt.dnd.client.DragContext;
import com.allen_sauer.gwt.dnd.client.PickupDragController;
import com.google.gwt.user.client.ui.AbsolutePanel;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;
import com.google.gwt.user.client.ui.Widget;

/**
 * Specialized drag controller for Tree use, provides saved selection.
 * 
 */
public class TreeDragController extends PickupDragController {

    public final Tree sourceTree;
    /**
     * Null until the first drag starts, and also null when nothing was selected at that moment.
     */
    public TreeItem selectedItem;

    public TreeDragController(AbsolutePanel boundaryPanel, Tree tree) {
        super(boundaryPanel, true);
        // A proxy copy is dragged, so the tree item's own widget stays in place unless a drop
        // controller moves it.
        setBehaviorDragProxy(true);
        // Turns off dropping onto the boundary panel, which the constructor call had allowed, so a
        // drop only has an effect through a registered drop controller.
        setBehaviorBoundaryPanelDrop(false);
        sourceTree = tree;
    }
    
    public void saveSelectedWidgetsLocationAndStyle() {
    }

    public void restoreSelectedWidgetsLocation() {
    };

    public void restoreSelectedWidgetsStyle() {
    }
    
	@Override
    public void dragStart() {
    	super.dragStart();
    	// remember which tree item was selected when the drag began
    	selectedItem = sourceTree.getSelectedItem();
	}
	
	@Override
	public void dragMove() {
		super.dragMove();
	}

	@Override
	public void dragEnd() {
		super.dragEnd();
	}
	
	@Override
	protected Widget newDragProxy(DragContext context) {
		return super.newDragProxy(context);
	}
}
