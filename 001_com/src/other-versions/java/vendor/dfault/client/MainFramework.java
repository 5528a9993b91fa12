/*
 * Lays out a header with logo, title and a row of navigation links above the main content.
 * setApplicationContent first creates two nested FlexTables, binds the template, then places logo,
 * title and the link table in the header LayoutPanel at pixel offsets taken from the logo's size.
 * addNavigationWidgets fills the inner table and uses the style field, so both exist only after
 * setApplicationContent has run. Unlike the template fields, the tables are built in code.
 */
package vendor.dfault.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.uibinder.client.UiBinder;
import com.google.gwt.uibinder.client.UiField;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.Widget;
import com.soltevo.eseries.aa.gwt.style.client.ApplicationContent;
import com.soltevo.eseries.aa.gwt.style.client.Framework;

import java.util.List;

public class MainFramework  extends Composite implements Framework {
	public static final boolean CSS_WITH_IMAGES = true; 

	private static MainFrameworkUiBinder uiBinder = GWT
			.create(MainFrameworkUiBinder.class);

	/**
	 * Outer one-cell table stretched to full width; it centres linksContainer.
	 */
	FlexTable navLinksPanel;

	/**
	 * Inner table holding the navigation widgets in one row.
	 */
	FlexTable linksContainer;

	@UiField LayoutPanel headerContent;
	
	@UiField Image logo;
	
	@UiField FlowPanel mainContentPanel;
	
	@UiField HTML titleText;
	
	@UiField FrameworkCSS style;

	interface MainFrameworkUiBinder extends UiBinder<Widget, MainFramework> {
	}

	public static String ActiveTabHeightDiff() {
  	 	StyleBundle defStyles = StyleBundle.INSTANCE;	
  	 	return "" + (defStyles.tabActiveRight().getHeight() - defStyles.tabRight().getHeight()) + "px"; 
  	}
	
	/**
	 * Small logo height plus 58 pixels, e.g. a 40px logo gives 98.
	 */
	public static int getHeaderHeight() {
		return StyleBundle.INSTANCE.smallLogo().getHeight() + 58;
	}
	public MainFramework() {

	}

	@Override
	public void addNavigationWidgets(List<? extends Widget> navWidgs) {

		// Column index: widgets fill row 0 left to right, spaced 8px apart. A second call restarts
		// at column 0 and replaces the widgets there.
		int i = 0;
		linksContainer.setCellSpacing(8);
		for (Widget x : navWidgs) {
			// setStyleName replaces any class names the widget already had.
			x.setStyleName(style.ucTopPanelMenuStyle());
			linksContainer.setWidget(0, i++, x);
		}
	}

	@Override
	public Widget getStyledWidget() {
		return this;
	}

	@Override
	public void setApplicationContent(ApplicationContent mainContentProvider) {
		// The link tables must exist before navLinksPanel is added to the header below.
		setupLinkPanel();
		initWidget(uiBinder.createAndBindUi(this));
		
		
		ImageResource vendorLogo = mainContentProvider.getLogo();
		if (vendorLogo == null) {
			vendorLogo = StyleBundle.INSTANCE.VendorLogo();
		}
		logo.setResource(vendorLogo);
		headerContent.add(navLinksPanel);
		// Link row starts half the logo height down and is 4em tall, e.g. 30px for a 60px logo,
		// and spans the width with 8px margins.
		headerContent.setWidgetTopHeight(navLinksPanel, logo.getHeight()/2.0, Unit.PX, 4.0, Unit.EM);
		headerContent.setWidgetLeftRight(navLinksPanel, 8.0, Unit.PX, 8.0, Unit.PX);
		
		titleText.setText(mainContentProvider.getApplicationTitle());
		mainContentPanel.add(mainContentProvider.getMainContent());
		
		
		// Logo sits 8px from the top-left corner at its natural size.
		headerContent.setWidgetTopHeight(logo, 8.0, Unit.PX, logo.getHeight(), Unit.PX);
		headerContent.setWidgetLeftWidth(logo, 8.0, Unit.PX, logo.getWidth(), Unit.PX);
		// Title starts 8 + height/3 pixels down, in integer division, so a 60px logo gives 28px.
		// It starts 10px right of the logo's edge.
		headerContent.setWidgetTopHeight(titleText, 8+logo.getHeight()/3, Unit.PX, logo.getHeight(), Unit.PX);
		headerContent.setWidgetLeftRight(titleText, logo.getWidth()+10, Unit.PX, 8.0, Unit.PX);
		
		navLinksPanel.setWidth("100%");
		navLinksPanel.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);

		headerContent.setWidgetTopHeight(navLinksPanel, logo.getHeight()/2.0, Unit.PX, 4.0, Unit.EM);
		headerContent.setWidgetLeftRight(navLinksPanel, 8.0, Unit.PX, 8.0, Unit.PX);
	}

	private void setupLinkPanel() {
		navLinksPanel = new FlexTable();

		navLinksPanel.setWidth("100%");
		navLinksPanel.getFlexCellFormatter().setHorizontalAlignment(0, 0,
				HasHorizontalAlignment.ALIGN_CENTER);
		
		linksContainer = new FlexTable();

		navLinksPanel.setWidget(0, 0, linksContainer);

	}

	@Override
	public String getRootWidgetStyling() {
		// This variant supplies no root class name.
		return null;
	}

	public interface FrameworkCSS extends CssResource {
    	  String ucTopPanelMenuStyle();
      }
}
