package com.dalritra.aa.arraymgt.client;

import com.dalritra.aa.arraymgt.common.ArrayInfo;

/**
 * Interface for panels that display information about an array.
 */
public interface ContextPanel
{
  /**
   * Called with the array whose information the panel should show.
   */
  public void display( final ArrayInfo key );

  public void hide();
}
