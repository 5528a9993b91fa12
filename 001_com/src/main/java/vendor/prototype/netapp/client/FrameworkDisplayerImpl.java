/*
 * Supplies the prototype's styles to the style framework from the shared StyleBundle.
 * getResourcesForInjection returns seven stylesheets in a new list on each call. The other two
 * methods return the framework CSS resource and the data-grid resource singleton.
 */
package vendor.prototype.netapp.client;

import com.google.gwt.resources.client.CssResource;
import com.soltevo.eseries.aa.gwt.style.client.DefinedStyles;
import com.soltevo.eseries.aa.gwt.style.client.RequiredStyles;
import com.soltevo.eseries.aa.gwt.style.client.StyleInfo;

import java.util.ArrayList;
import java.util.List;

public class FrameworkDisplayerImpl implements StyleInfo, RequiredStyles {

	public static final boolean CSS_WITH_IMAGES = true;

	public FrameworkDisplayerImpl() {

	}

	@Override
	public List<CssResource> getResourcesForInjection() {

		List<CssResource> resourceList = new ArrayList<CssResource>();

		// The image-based menu and tab sheets come after their base sheets; the CSS-only variants
		// MenuCSSStyle and TabsCSSStyle are not listed.
		resourceList.add(StyleBundle.INSTANCE
				.DialogBoxStyle());
		resourceList.add(StyleBundle.INSTANCE
				.TabsPanelStyle());
		resourceList.add(StyleBundle.INSTANCE
				.customScrollPanelStyle());
		resourceList.add(StyleBundle.INSTANCE
				.MenuStyle());
		resourceList.add(StyleBundle.INSTANCE
				.BorderedStyle());
		resourceList.add(StyleBundle.INSTANCE
				.MenuImageStyle());
		resourceList.add(StyleBundle.INSTANCE
				.TabsImageStyle());

		return resourceList;
	}

	@Override
	public DefinedStyles.DefaultCSSResource FrameworkStyle() {
		return StyleBundle.INSTANCE.FrameworkStyle();
	}

	@Override
	public StyleBundle.DataGridResourceImpl DataGridResource() {
		// This is the nested interface's own singleton, not StyleBundle.INSTANCE.dataGridStyle().
		return StyleBundle.DataGridResourceImpl.INSTANCE;
	}
	
	
}
