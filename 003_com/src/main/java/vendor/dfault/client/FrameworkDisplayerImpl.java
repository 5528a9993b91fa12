/*
 * Supplies the default vendor styling from the StyleBundle singletons. As StyleInfo, it lists the
 * stylesheets to inject at start-up. As RequiredStyles, it gives StyleFactory the framework
 * stylesheet and the DataGrid resources. A new list is built on each call, but its entries are the
 * same bundled objects every time.
 */
package vendor.dfault.client;

import com.google.gwt.resources.client.CssResource;
import com.soltevo.eseries.aa.gwt.style.client.DefinedStyles;
import com.soltevo.eseries.aa.gwt.style.client.RequiredStyles;
import com.soltevo.eseries.aa.gwt.style.client.StyleInfo;

import java.util.ArrayList;
import java.util.List;

public class FrameworkDisplayerImpl implements StyleInfo, RequiredStyles{
  public static final boolean CSS_WITH_IMAGES = true;

  @Override
  public List<CssResource> getResourcesForInjection(){
    // StyledApplication calls ensureInjected on these in list order, so keep dependent sheets
    // after the ones they build on.
    List<CssResource> resourceList= new ArrayList<>();

    resourceList.add(StyleBundle.INSTANCE.DialogBoxStyle());
    resourceList.add(StyleBundle.INSTANCE.TabsPanelStyle());
    resourceList.add(StyleBundle.INSTANCE.customScrollPanelStyle());
    resourceList.add(StyleBundle.INSTANCE.MenuStyle());
    resourceList.add(StyleBundle.INSTANCE.cellTreeStyle());
    resourceList.add(StyleBundle.INSTANCE.MenuImageStyle());
    resourceList.add(StyleBundle.INSTANCE.TabsImageStyle());

    return resourceList;
  }

  @Override
  public DefinedStyles.DefaultCSSResource FrameworkStyle(){
    return StyleBundle.INSTANCE.FrameworkStyle();
  }

  @Override
  public StyleBundle.DataGridResourceImpl DataGridResource(){
    return StyleBundle.DataGridResourceImpl.INSTANCE;
  }
}
