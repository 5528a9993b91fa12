package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Widget;

/**
 * An interface that is  implemented by CLients of this framework.  Provides all of the settings for the main content.
 * Additionally it allows this widget to add icons and Text to the header of the application.
 *
 */
public interface ApplicationContent{

  public String getApplicationTitle();

  public Widget getMainContent();

  /**
   * MainFramework uses its bundled vendor logo when this returns null.
   */
  public ImageResource getLogo();

}
