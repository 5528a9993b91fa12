/*
 * Builds the page frame around an application's content as a GWT Composite. setApplicationContent
 * builds the widget tree from the UiBinder template, which fills the @UiField widgets. It then
 * adds the provider's content and a title label to the main panel and sets the logo.
 * addNavigationWidgets and getRootWidgetStyling read those bound fields, so setApplicationContent
 * has to run before either of them.
 */
package vendor.netapp.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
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
import vendor.prototype.netapp.client.StyleBundle;

import java.util.List;

public class MainFramework  extends Composite implements Framework {
	
	public static final boolean CSS_WITH_IMAGES = true;

	/**
	 * One generated binder is shared by every instance; it builds a fresh widget tree on each
	 * createAndBindUi call.
	 */
	private static MainFrameworkUiBinder uiBinder = GWT
			.create(MainFrameworkUiBinder.class);

	@UiField HTMLPanel headerContent;
	
	@UiField Image logo;
	
	@UiField FlowPanel mainContentPanel;
	
	@UiField HorizontalPanel navigationBar;
	
	@UiField FrameworkCSS style;

	interface MainFrameworkUiBinder extends UiBinder<Widget, MainFramework> {
	}

	/**
	 * Returns the active right-tab image height minus the inactive one as a CSS length, e.g. 34
	 * and 30 pixels give "4px"; a shorter active image gives a negative value such as "-2px".
	 */
	public static String ActiveTabHeightDiff() {
  	 	StyleBundle defStyles = StyleBundle.INSTANCE;	
  	 	return "" + (defStyles.tabActiveRight().getHeight() - defStyles.tabRight().getHeight()) + "px"; 
  	}

	/**
	 * Builds no widget; initWidget runs in setApplicationContent.
	 */
	public MainFramework() {

	}

	@Override
	public void addNavigationWidgets(List<? extends Widget> navWidgs) {

		// Widgets are appended in list order, each with a 1em right margin as spacing; an empty
		// list adds nothing.
		for (Widget x : navWidgs) {
			x.getElement().getStyle().setMarginRight(1.0, Unit.EM);
			navigationBar.add(x);
		}
	}

	@Override
	public Widget getStyledWidget() {
		return this;
	}

	@Override
	public void setApplicationContent(ApplicationContent mainContentProvider) {
		// Composite accepts initWidget only once, so a second setApplicationContent call on the
		// same instance fails here.
		initWidget(uiBinder.createAndBindUi(this));
	
		Label appTitle = new Label(mainContentProvider.getApplicationTitle());
		appTitle.addStyleName("appTitle");

		// The content is added before the title, so the title label follows the content in the
		// flow panel.
		Widget maincontent = mainContentProvider.getMainContent();
		mainContentPanel.add(maincontent);
		mainContentPanel.add(appTitle);


		
		ImageResource vendorLogo = mainContentProvider.getLogo();
		// A provider without its own logo gets the bundle's default vendor logo.
		if (vendorLogo == null) {
			vendorLogo = StyleBundle.INSTANCE.VendorLogo();
		}
		logo.setResource(vendorLogo);
}

	@Override
	public String getRootWidgetStyling() {
		return style.mainContentWidget();
	}
	
	   public interface FrameworkCSS extends CssResource {
    	  String mainContentWidget();
      }
}
