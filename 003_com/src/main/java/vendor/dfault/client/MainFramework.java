/*
 * Builds the application shell: a UiBinder header with a logo and a title, a centred row of
 * navigation links, and a panel for the main content. setApplicationContent must run first. It
 * creates the link tables, calls initWidget and binds the UiFields, and addNavigationWidgets
 * relies on all of these. The header layout is computed from the logo image's pixel size. The
 * static helpers turn StyleBundle image heights into sizes for tab and header areas.
 */
package vendor.dfault.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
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

public class MainFramework extends Composite implements Framework{
  public static final boolean CSS_WITH_IMAGES = true;

  /**
   * When using CSS images for the menu & tab panels we need to resize by the difference between the image and the container
   * @return the CSS format string with the amount to adjust. 
   */
  public static String ActiveTabHeightDiff(){
    StyleBundle defStyles = StyleBundle.INSTANCE;
    return "" + (defStyles.tabActiveRight().getHeight() - defStyles.tabRight().getHeight()) + "px";
  }

  /**
   * Adds a fixed 58 pixels to the small logo's height, so a 40px logo gives 98.
   */
  public static int getHeaderHeight(){
    return StyleBundle.INSTANCE.smallLogo().getHeight() + 58;
  }

  private static MainFrameworkUiBinder uiBinder = GWT.create(MainFrameworkUiBinder.class);
  interface MainFrameworkUiBinder extends UiBinder<Widget, MainFramework>{}

  public interface FrameworkCSS extends CssResource{
    String ucTopPanelMenuStyle();
  }

  @UiField
  LayoutPanel headerContent;

  @UiField
  FlowPanel mainContentPanel;

  @UiField
  HTML titleText;

  @UiField
  FrameworkCSS style;

  @UiField
  Image logo;

  FlexTable navLinksPanel;
  FlexTable linksContainer;

  @Override
  public void addNavigationWidgets(List<? extends Widget> navWidgs){
    int i= 0;
    linksContainer.setCellSpacing(8);
    for(Widget x : navWidgs){
      x.setStyleName(style.ucTopPanelMenuStyle());

      linksContainer.setWidget(0, i++, x);
    }
  }

  @Override
  public Widget getStyledWidget(){
    return this;
  }

  @Override
  public void setApplicationContent(ApplicationContent mainContentProvider){
    setupLinkPanel();

    // Composite accepts initWidget only once, so this method can run only once per instance.
    initWidget(uiBinder.createAndBindUi(this));

    ImageResource vendorLogo= mainContentProvider.getLogo();

    // Falls back to the bundled vendor logo when the provider returns none.
    if(vendorLogo == null){
      vendorLogo= StyleBundle.INSTANCE.VendorLogo();
    }

    logo.setResource(vendorLogo);
    headerContent.add(navLinksPanel);
    // The nav bar starts half the logo's height down and is 4em tall. For example, a 60px logo
    // places it at 30px.
    headerContent.setWidgetTopHeight(navLinksPanel, logo.getHeight() / 2, Style.Unit.PX, 4, Style.Unit.EM);
    headerContent.setWidgetLeftRight(navLinksPanel, 8, Style.Unit.PX, 8, Style.Unit.PX);

    titleText.setText(mainContentProvider.getApplicationTitle());
    mainContentPanel.add(mainContentProvider.getMainContent());

    headerContent.setWidgetTopHeight(logo, 8, Style.Unit.PX, logo.getHeight(), Style.Unit.PX);
    headerContent.setWidgetLeftWidth(logo, 8, Style.Unit.PX, logo.getWidth(), Style.Unit.PX);
    // The title's top is 8px plus a third of the logo height, with integer division, so a 50px
    // logo gives 8+16=24px. Its left edge, at width+10, sits 2px past the logo's right edge at
    // 8+width.
    headerContent.setWidgetTopHeight(titleText, 8 + logo.getHeight() / 3, Style.Unit.PX, logo.getHeight(), Style.Unit.PX);
    headerContent.setWidgetLeftRight(titleText, logo.getWidth() + 10, Style.Unit.PX, 8, Style.Unit.PX);

    navLinksPanel.setWidth("100%");
    navLinksPanel.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);
    headerContent.setWidgetTopHeight(navLinksPanel, logo.getHeight() / 2, Style.Unit.PX, 4, Style.Unit.EM);
    headerContent.setWidgetLeftRight(navLinksPanel, 8, Style.Unit.PX, 8, Style.Unit.PX);
  }

  /**
   * Nests linksContainer in a full-width outer table whose cell (0,0) is centred, so the links
   * show as one centred group.
   */
  private void setupLinkPanel(){
    navLinksPanel= new FlexTable();
    navLinksPanel.setWidth("100%");
    navLinksPanel.getFlexCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);

    linksContainer= new FlexTable();
    navLinksPanel.setWidget(0, 0, linksContainer);
  }

  @Override
  public String getRootWidgetStyling(){
    // Returns null, so callers must allow for no root styling.
    return null;
  }
}
