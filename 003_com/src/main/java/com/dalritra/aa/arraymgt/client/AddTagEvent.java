/*
 * Carries one key/value pair as a GWT event. The static fire method builds the event and fires it
 * from the given source, and dispatch hands it to each registered AddTagEventHandler through
 * onClick. All instances share the static TYPE.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HasHandlers;

public class AddTagEvent extends GwtEvent<AddTagEventHandler> {
  public static Type<AddTagEventHandler> TYPE = new Type<AddTagEventHandler>();
  String key ="";
  String value ="";
  public AddTagEvent(String key, String value){
    this.key = key;
    this.value = value;
  }
  /**
   * With this constructor, both key and value stay as empty strings.
   */
  public AddTagEvent(){}
  public static Type<AddTagEventHandler> getType() {
    return TYPE;
  }
  public String getKey(){
    return key;
  }
  public String getValue(){
    return value;
  }

  @Override
  public Type<AddTagEventHandler> getAssociatedType() {
    return TYPE;
  }

  @Override
  protected void dispatch(AddTagEventHandler handler) {
    handler.onClick(this);
  }

  public static void fire(HasHandlers source, String key,
      String value) {
    source.fireEvent(new AddTagEvent(key,value));

  }

}
