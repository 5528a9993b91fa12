/*
 * Defines a GWT event that names one tag key/value pair to remove. The static fire helper builds
 * the event and sends it through the given source, and dispatch hands it to each handler's
 * onClick. All instances share the static TYPE, which getAssociatedType returns.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;

public class RemoveTagEvent extends GwtEvent<RemoveTagEventHandler> {
	public static Type<RemoveTagEventHandler> TYPE = new Type<RemoveTagEventHandler>();
	public static Type<RemoveTagEventHandler> getType() {return TYPE;}
	
	// Which key/value pair to remove
	String key = "";
	String value = "";
	
	public RemoveTagEvent(String k, String v) {
		key = k;
		value = v;
	}
	
	/**
	 * With no arguments, key and value keep their empty-string defaults.
	 */
	public RemoveTagEvent() {
	}
	public String getKey() {return key;}
	public String getValue() {return value;}

	@Override
	public Type<RemoveTagEventHandler> getAssociatedType() {
		return getType();	
	}

	@Override
	protected void dispatch(RemoveTagEventHandler handler) {
		handler.onClick(this);
	}
	
	
    /**
     * Convenience method that creates the event and fires it on source in a single call.
     */
    public static void fire(HasHandlers source, String key, String value) {
    	source.fireEvent(new RemoveTagEvent(key, value));
    	
    }
}
