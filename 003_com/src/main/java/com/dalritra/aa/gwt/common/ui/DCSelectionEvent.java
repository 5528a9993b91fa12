package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.event.shared.GwtEvent;

/**
 * Event carrying the item that was picked, delivered to DCSelectionEventHandler.
 */
public class DCSelectionEvent<T> extends GwtEvent<DCSelectionEventHandler<T>>
{
	  // Handler type.
	  public static Type<DCSelectionEventHandler<?>> TYPE;
	  private final T selection;

	  public DCSelectionEvent (T selection)
	  {
	    this.selection = selection;
	  }
	  
	  /**
	   * Gets the type associated with this event.
	   *
	   * @return returns the handler type
	   */
	  public static Type<DCSelectionEventHandler<?>> getType() {
		// TYPE is created only on the first getType() call. getAssociatedType reads the field
		// directly, so getType() must run before the event is fired.
		if (TYPE == null) {
			TYPE = new Type<DCSelectionEventHandler<?>>();
		}
	    return TYPE;
	  }
	  
	  /* (non-Javadoc)
	   * @see com.google.gwt.event.shared.GwtEvent#dispatch(com.google.gwt.event.shared.EventHandler)
	   */
	  @Override
	  protected void dispatch(DCSelectionEventHandler<T> handler)
	  {
	    handler.onDCSelection(this);
	  }

	  /**
	   * Gets the selected item.
	   *
	   * @return returns the selected item
	   */
	  public T getSelectedItem()
	  {
	    return selection;
	  }

	  /* (non-Javadoc)
	   * @see com.google.gwt.event.shared.GwtEvent#getAssociatedType()
	   */
	  @Override
	  public Type<DCSelectionEventHandler<T>> getAssociatedType()
	  {
	    // A raw cast is needed because TYPE is declared with a wildcard handler type.
	    return (Type) TYPE;
	  }

}
