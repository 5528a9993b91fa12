/*
 * VerifyPasswordWidget fires this GWT event on its own bus when its verification state changes,
 * and dispatch delivers it to the handler's onClick. It can carry a password string, which is
 * empty by default.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.GwtEvent;

public class VerifyPasswordEvent extends GwtEvent<VerifyPasswordEventHandler>{
	public static GwtEvent.Type<VerifyPasswordEventHandler> TYPE = new Type<VerifyPasswordEventHandler>();
	String pwd = ""; 
	
	public VerifyPasswordEvent(String pwd) {
		this.pwd = pwd;
	}
	
    public VerifyPasswordEvent() {
    }
    
    public static GwtEvent.Type<VerifyPasswordEventHandler> getType() {
        return TYPE;
    }

	@Override
	public com.google.gwt.event.shared.GwtEvent.Type<VerifyPasswordEventHandler> getAssociatedType() {
	  return TYPE;
	}

	@Override
	protected void dispatch(VerifyPasswordEventHandler handler) {
		handler.onClick(this);
	}
}
