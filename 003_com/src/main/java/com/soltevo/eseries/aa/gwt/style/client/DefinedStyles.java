/*
 * Declares the framework's shared CSS class accessors and a CellList style type. Each
 * DefaultCSSResource method returns the class name generated for the matching selector in its
 * stylesheet.
 */
package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.cellview.client.CellList;

public interface DefinedStyles extends ClientBundle{
  public interface DefaultCSSResource extends CssResource{ 
    String AppBackground();
    String DDRTPanelPadding();
    String MainPanelColorStart();
    String tableRowMetadata();
    String tableRowDisabledHint();
    String tableCellNumericContent();
  }

  public interface CellListStyle extends CellList.Style{}  
}
