/*
 * GWT event that delivers a discover-array click to DiscoverArrayClickHandler.onClick; every
 * instance shares the single static TYPE key.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.GwtEvent;

public class DiscoverArrayClickEvent extends GwtEvent<DiscoverArrayClickHandler> {

	public static Type<DiscoverArrayClickHandler> TYPE = new Type<>();
	
    public static Type<DiscoverArrayClickHandler> getType() { return TYPE; }

    @Override
	public Type<DiscoverArrayClickHandler> getAssociatedType() { return TYPE; }

    @Override
	protected void dispatch( DiscoverArrayClickHandler handler ) { handler.onClick( this ); }

}
