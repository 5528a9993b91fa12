package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

/**
 * This class will manage the injection of CSS and install the
 * version specific implementations of the Framework instance.  
 * If a different rendition of the UiFramework is required then
 * only this class will need to be modified.
 *
 */
public class StyledApplication{

  public static Framework initializeApplication(ApplicationContent content, List<Widget> navigationWidgets){
    // Deferred binding picks the StyleInfo implementation, such as FrameworkDisplayerImpl.
    StyleInfo styleData= GWT.create(StyleInfo.class);
    
    for(CssResource cssRsrc : styleData.getResourcesForInjection()){      
      // False also when the sheet was already injected, so a failure here is only logged.
      boolean injectSuccess= cssRsrc.ensureInjected();
      
      if(!injectSuccess){
        GWT.log("Unsucessful inject of "+ cssRsrc.getClass().getName());
      }
    }
    // Injected after the StyleInfo sheets, so its rules come later in the page.
    StyleFactory.get().getBaseCSS().ensureInjected();
    
    Framework frameWork= GWT.create(Framework.class);
    // Must precede addNavigationWidgets: it creates linksContainer, which that call fills.
    frameWork.setApplicationContent(content);
    frameWork.addNavigationWidgets(navigationWidgets);
    
    return frameWork;
  }
}
