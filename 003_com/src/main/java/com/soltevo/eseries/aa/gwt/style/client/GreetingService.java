package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.user.client.rpc.RemoteService;
import com.google.gwt.user.client.rpc.RemoteServiceRelativePath;

/**
 * The client side stub for the RPC service.
 */
@RemoteServiceRelativePath("greet")
public interface GreetingService extends RemoteService{
  /**
   * Served at "greet", relative to the module base URL.
   */
  String greetServer(String name) throws IllegalArgumentException;
}
