/*
 * Hands the GWT style layer the vendor's style resources, all drawn from StyleBundle singletons: a
 * list of stylesheets to inject, the default framework stylesheet and the DataGrid resources. Each
 * call to getResourcesForInjection builds a new ArrayList.
 */
package vendor.vcenter.client;

import com.google.gwt.resources.client.CssResource;
import com.soltevo.eseries.aa.gwt.style.client.DefinedStyles;
import com.soltevo.eseries.aa.gwt.style.client.RequiredStyles;
import com.soltevo.eseries.aa.gwt.style.client.StyleInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines the CSS styling used by the application.
 *
 */
public class FrameworkDisplayerImpl
        implements
        StyleInfo, RequiredStyles {

    public static final boolean CSS_WITH_IMAGES = false;

    @Override
    public List<CssResource> getResourcesForInjection() {
        List<CssResource> resourceList = new ArrayList<CssResource>();

        // Sheets are added in a fixed sequence, and callers receive them in that same sequence;
        // the MenuImageStyle and TabsImageStyle sheets are not part of it.
        resourceList.add(StyleBundle.INSTANCE.DialogBoxStyle());

        resourceList.add(StyleBundle.INSTANCE.TabsPanelStyle());
        // the scroll panel style is not typed as a CssResource, so it goes in through the raw list
        ((List) resourceList).add(StyleBundle.INSTANCE.customScrollPanelStyle());
        resourceList.add(StyleBundle.INSTANCE.MenuStyle());
        resourceList.add(StyleBundle.INSTANCE.BorderedStyle());
        resourceList.add(StyleBundle.INSTANCE.MenuCSSStyle());
        resourceList.add(StyleBundle.INSTANCE.TabsCSSStyle());

        return resourceList;
    }

    @Override
    public DefinedStyles.DefaultCSSResource FrameworkStyle() {
        return StyleBundle.INSTANCE.FrameworkStyle();
    }

    @Override
    public StyleBundle.DataGridResourceImpl DataGridResource() {
        return StyleBundle.DataGridResourceImpl.INSTANCE;
    }

}
