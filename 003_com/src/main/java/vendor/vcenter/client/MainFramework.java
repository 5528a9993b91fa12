/*
 * Builds the main page frame from a UiBinder template holding a logo, a header, a navigation bar
 * and a content panel. The template is bound only inside setApplicationContent, so that method
 * must run before addNavigationWidgets or getRootWidgetStyling, whose UiBinder fields stay null
 * until then. The content provider supplies the logo, title and main widget, and the bundled
 * vendor logo stands in when it has no logo.
 */
package vendor.vcenter.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTMLPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.soltevo.eseries.aa.gwt.style.client.ApplicationContent;
import com.soltevo.eseries.aa.gwt.style.client.Framework;

import java.util.List;

/**
 * Main Framework Widget.
 *
 *
 * {@link StyleBundle} is used for referencing style-specific resources.
 */
public class MainFramework extends Composite implements
        Framework {

    private static MainFrameworkUiBinder uiBinder = GWT
            .create(MainFrameworkUiBinder.class);

    interface MainFrameworkUiBinder extends
            UiBinder<Widget, MainFramework> {
    }

    @UiField
    Image logo;

    @UiField
    FlowPanel mainContentPanel;

    @UiField
    HTMLPanel headerContent;

    @UiField
    HorizontalPanel navigationBar;

    @UiField
    FrameworkCSS style;


    /* the height different between active and inactive tabs */
	public static String ActiveTabHeightDiff(){
    	// Subtracts the inactive right-tab image height from the active one; with images 30 and 26
    	// pixels tall the result is "4px", and a taller inactive image gives a negative value such
    	// as "-4px".
    	StyleBundle defStyles = StyleBundle.INSTANCE;
    	int diff= defStyles.tabActiveRight().getHeight() - defStyles.tabRight().getHeight();
    	return ""+diff+"px";
    }
    public static final boolean CSS_WITH_IMAGES = true;
    

    @Override
    public void addNavigationWidgets(List<? extends Widget> navWidgs) {
        for (Widget navWidget : navWidgs) {
            // Spacing is set on each widget's own element before it joins the bar, and widgets are
            // appended in list order.
            navWidget.getElement().getStyle().setMarginRight(1, Style.Unit.EM);
            navigationBar.add(navWidget);
        }
    }

    @Override
    public void setApplicationContent(ApplicationContent mainContentProvider) {
        // Composite allows initWidget only once, so a second call to this method throws.
        initWidget(uiBinder.createAndBindUi(this));
        ImageResource vendorLogo = mainContentProvider.getLogo();
        if (vendorLogo == null) {
            vendorLogo = StyleBundle.INSTANCE.VendorLogo();
        }
        logo.setResource(vendorLogo);

        Label appTitle = new Label(mainContentProvider.getApplicationTitle());
        appTitle.addStyleName("appTitle");

        Widget maincontent = mainContentProvider.getMainContent();
        // The main content goes in first, so the title label sits after it inside the panel.
        mainContentPanel.add(maincontent);
        mainContentPanel.add(appTitle);
    }

    @Override
    public Widget getStyledWidget() {
        return this;
    }

    @Override
    public String getRootWidgetStyling() {
        return style.mainContentWidget();
    }

    public static interface FrameworkCSS extends CssResource {

        public String mainContentWidget();
    }
}
