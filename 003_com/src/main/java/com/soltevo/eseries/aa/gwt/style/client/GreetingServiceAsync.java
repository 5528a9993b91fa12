/*
 * Async twin of GreetingService: greetServer returns at once and hands the reply or failure to the
 * callback.
 */
package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>GreetingService</code>.
 */
public interface GreetingServiceAsync{
  void greetServer(String input, AsyncCallback<String> callback) throws IllegalArgumentException;
}
