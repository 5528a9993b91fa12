/*
 * Turns native double-clicks on the tree into typed selection events that carry the tree's
 * selected item. Adding the first selection handler hooks the tree itself as its own DOM
 * double-click listener, and from then on each double-click fires one event to all registered
 * handlers.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.event.dom.client.DoubleClickEvent;
import com.google.gwt.event.dom.client.DoubleClickHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.UmbrellaException;
import com.google.gwt.user.client.ui.Tree;
import com.google.gwt.user.client.ui.TreeItem;

public class DCSelectionTree extends Tree implements DoubleClickHandler
{
	boolean handlerRegistered = false;

	public HandlerRegistration addDCSelectionHandler(DCSelectionEventHandler<TreeItem> handler)
	{
		// The flag keeps the DOM listener single, so a second handler doesn't make every
		// double-click fire twice.
		if (!handlerRegistered)
		{
			addDomHandler(this, DoubleClickEvent.getType());
			handlerRegistered=true;
		}
		return addHandler(handler, DCSelectionEvent.getType());
	}

	@Override
	public void onDoubleClick(DoubleClickEvent event)
	{
		TreeItem item = getSelectedItem();
		System.out.println("Double Click");
		if (item!=null)
		{
			DCSelectionEvent<TreeItem> e = new DCSelectionEvent<TreeItem>(item);
			try
			{
				// Handler exceptions arrive wrapped in an UmbrellaException; its causes are
				// printed, not rethrown.
				fireEvent(e);
			}
			catch (UmbrellaException exception)
			{
				System.out.println("Caught exception " + exception);
				for (Throwable t : exception.getCauses())
				{
					System.out.println("\tThrowable:" + t);
					t.printStackTrace();
				}
				
			}
			
		}
	}
	
}
