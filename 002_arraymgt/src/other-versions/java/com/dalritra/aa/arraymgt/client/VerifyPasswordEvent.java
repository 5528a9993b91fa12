/*
 * A GWT event with one shared type; dispatching it calls the handler's onClick with the event.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.GwtEvent;

public class VerifyPasswordEvent extends GwtEvent<VerifyPasswordEventHandler> {
    public static Type<VerifyPasswordEventHandler> TYPE = new Type<VerifyPasswordEventHandler>();

    public static Type<VerifyPasswordEventHandler> getType() {
        return TYPE;
    }

    @Override
    public Type<VerifyPasswordEventHandler> getAssociatedType() {
        return TYPE;
    }

    @Override
    protected void dispatch(final VerifyPasswordEventHandler handler) {
        handler.onClick(this);
    }
}
