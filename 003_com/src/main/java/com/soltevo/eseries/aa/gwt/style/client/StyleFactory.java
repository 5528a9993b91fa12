/*
 * Hands out style resources from one shared instance, fetching them from RequiredStyles.INSTANCE.
 * Each getter fetches its resource on the first call, caches it in a field, and returns that same
 * object afterwards. getDataGridStyle goes through getDataGridRsrc, so calling it first also fills
 * that cache. Nothing here injects the DataGrid style; StyledApplication injects only getBaseCSS.
 */
package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.user.cellview.client.DataGrid;

/**
 * This class is used to get access to various styling aspects of the 
 * applications layout.
 *
 */
public class StyleFactory{
  private static StyleFactory styleFactory;
  
  private DataGrid.Resources dataGridRsrc;
  private DefinedStyles.DefaultCSSResource baseCSS;
  
  public static StyleFactory get(){
    if(styleFactory == null){
      styleFactory = new StyleFactory();
    }
    return styleFactory;
  }
  
  private StyleFactory(){}

  public DefinedStyles.DefaultCSSResource getBaseCSS(){
    if(baseCSS == null){
      baseCSS = RequiredStyles.INSTANCE.FrameworkStyle();
    }
    return baseCSS;
  }
  

  public DataGrid.Resources getDataGridRsrc(){
    if(dataGridRsrc == null){
      dataGridRsrc = RequiredStyles.INSTANCE.DataGridResource();
    }
    return dataGridRsrc;
  }
  
  public DataGrid.Style getDataGridStyle(){
    return getDataGridRsrc().dataGridStyle();
  }
  
}
