/*
 * Callback form of the greeting RPC: the reply string arrives through the AsyncCallback.
 */
package vendor.prototype.netapp.client;

import com.google.gwt.user.client.rpc.AsyncCallback;

/**
 * The async counterpart of <code>GreetingService</code>.
 */
public interface GreetingServiceAsync {
  void greetServer(String input, AsyncCallback<String> callback)
      throws IllegalArgumentException;
}
