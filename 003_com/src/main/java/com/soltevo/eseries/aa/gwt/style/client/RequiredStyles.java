/*
 * Supplies the framework stylesheet and the DataGrid resources. INSTANCE comes from GWT.create, so
 * deferred binding chooses the implementing class.
 */
package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.DataGrid;

public interface RequiredStyles  {
  public static final RequiredStyles INSTANCE = (RequiredStyles) GWT.create(RequiredStyles.class);
  
  public DefinedStyles.DefaultCSSResource FrameworkStyle();
  public DataGrid.Resources DataGridResource();
  
}
