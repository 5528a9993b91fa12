/*
 * Contract for the application shell: it takes the main content and navigation widgets, and
 * returns the widget to attach.
 */
package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public interface Framework{

  public void addNavigationWidgets(List<? extends Widget> navWidgets);

  public void setApplicationContent(ApplicationContent content);
  public Widget getStyledWidget();
  public String getRootWidgetStyling();
}
