/*
 * Declares the default vendor look as one ClientBundle: stylesheets for dialogs, menus, tabs,
 * scroll panels, cell trees and data grids, plus logo, header, tab and menu images.
 * FrameworkDisplayerImpl chooses which of the stylesheets get injected. MainFramework reads image
 * heights and the fallback logo from INSTANCE. The nested resource interfaces give cell widgets
 * and menu bars their own bundles, each with its own GWT.create singleton.
 */
package vendor.dfault.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.CellTree;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.CustomScrollPanel;
import com.google.gwt.user.client.ui.MenuBar;
import com.soltevo.eseries.aa.gwt.style.client.DefinedStyles;

public interface StyleBundle extends ClientBundle{
  public static final StyleBundle INSTANCE= GWT.create(StyleBundle.class);

  /**
   * NotStrict lets these sheets hold class selectors with no accessor method; without it, GWT
   * fails the compile over such classes.
   */
  @Source("resources/css/DialogBox.css")
  @CssResource.NotStrict
  public DialogCSSResource DialogBoxStyle();

  @Source("resources/css/MenuWithCSS.css")
  @CssResource.NotStrict
  public CssResource MenuCSSStyle();

  @Source("resources/css/MenuWithImgs.css")
  @CssResource.NotStrict
  public CssResource MenuImageStyle();

  @Source("resources/css/Menu.css")
  @CssResource.NotStrict
  public CssResource MenuStyle();

  @Source("resources/css/TabsPanelWithCSS.css")
  @CssResource.NotStrict
  public CssResource TabsCSSStyle();

  @Source("resources/css/TabsPanelWithImgs.css")
  @CssResource.NotStrict
  public CssResource TabsImageStyle();

  @Source("resources/css/TabsPanel.css")
  @CssResource.NotStrict
  public CssResource TabsPanelStyle();

  @Source("resources/css/DataGrid.css")
  public DataGrid.Style dataGridStyle();

  @Source("resources/css/CellTree.css")
  public CellTree.Style cellTreeStyle();

  /**
   * MainFramework shows this logo when the content provider's getLogo returns null.
   */
  @Source("resources/imgs/netappToolBar.png")
  public ImageResource VendorLogo();

  @Source("resources/imgs/netappToolBar_right.png")
  public ImageResource mainLogo();

  /**
   * The horizontal repeat lets a CSS sprite tile this strip across its element's width.
   */
  @Source("resources/imgs/netappToolBar_mid.png")
  @ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
  public ImageResource headerBackgroundImg();

  @Source("resources/css/CustomScrollPanel.css")
  public CustomScrollPanel.Style customScrollPanelStyle();
  
  /**
   * A DataResource yields a URL to the image file as it is, for CSS url() references, and carries
   * no pixel size.
   */
  @Source("resources/imgs/Active_tab_left.png")
  public DataResource LeftActiveTabImg();
  
  @Source("resources/imgs/Button_More_left.png")
  public DataResource LeftMenuImg();
  
  @Source("resources/imgs/Inactive_Tab_left.png")
  public DataResource LeftTabImg();
  
  /**
   * The same file is also bundled as RightMenuImg's raw URL and as MenuBarResource's submenu icon.
   */
  @Source("resources/imgs/Button_More_right.png")
  @ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
  public ImageResource menuRight();

  @Source("resources/imgs/Active_tab_mid.png")
  public DataResource MiddleActiveTabImg();
  
  @Source("resources/imgs/Button_More_mid.png")
  public DataResource MiddleMenuImg();

  @Source("resources/imgs/Inactive_Tab_mid.png")
  public DataResource MiddleTabImg();

  @Source("resources/imgs/Active_tab_right.png")  
  public DataResource RightActiveTabImg();
  
  @Source("resources/imgs/Button_More_right.png")
  public DataResource RightMenuImg();
  
  @Source("resources/imgs/Inactive_Tab_right.png")
  public DataResource RightTabImg();
  
  /**
   * MainFramework.ActiveTabHeightDiff subtracts tabRight's height from this one. The same files
   * also back RightActiveTabImg and RightTabImg.
   */
  @Source("resources/imgs/Active_tab_right.png")
  @ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
  public ImageResource tabActiveRight();
  
  @Source("resources/imgs/Inactive_Tab_right.png")
  @ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
  public ImageResource tabRight();

  /**
   * FrameworkDisplayerImpl.FrameworkStyle returns this stylesheet; StyleFactory caches it and
   * StyledApplication injects it.
   */
  @CssResource.NotStrict
  @Source("resources/css/DefaultStyle.css")
  public DefinedStyles.DefaultCSSResource FrameworkStyle();
  
  /**
   * Its height plus 58px gives MainFramework.getHeaderHeight.
   */
  @Source("resources/imgs/smallLogo.gif")
  public ImageResource smallLogo();
  

  public interface DialogCSSResource extends CssResource{
    String BorderColor();
    String EdgeBackground();
  }
    
  public static interface CellTableStyle extends CellTable.Style{
    String cellTableWidget();
    String cellTableHeader();
    String cellTableCell();
    String cellTableSortedHeaderDescending();
    String cellTableSortedHeaderAscending();
  }

  public static interface CellListResource extends CellList.Resources{
    public static final CellListResource INSTANCE= GWT.create(CellListResource.class);

    /**
     * The files are concatenated in order, so ListCell.css follows GWT's default CellList.css and
     * can override its rules.
     */
    @Source({"com/google/gwt/user/cellview/client/CellList.css", "resources/css/ListCell.css"})
    DefinedStyles.CellListStyle cellListStyle();
  }

  /**
   * Uses the same CSS file as StyleBundle.dataGridStyle, but as a separate DataGrid.Resources
   * bundle, which FrameworkDisplayerImpl.DataGridResource returns.
   */
  public static interface DataGridResourceImpl extends DataGrid.Resources{
    public static final DataGridResourceImpl INSTANCE= GWT.create(DataGridResourceImpl.class);

    @Source("resources/css/DataGrid.css")
    public DataGrid.Style dataGridStyle();
  }

  public static interface CellTableResource extends CellTable.Resources{
    public static final CellTableResource INSTANCE= GWT.create(CellTableResource.class);

    @Source({"com/google/gwt/user/cellview/client/CellTable.css", "resources/css/TableCell.css"})
    public CellTable.Style cellTableStyle();
  }

  public static interface MenuBarResource extends MenuBar.Resources{
    public static final MenuBarResource INSTANCE= GWT.create(MenuBarResource.class);

    /**
     * Uses the menu button's right-edge image as the MenuBar submenu icon.
     */
    @Source("resources/imgs/Button_More_right.png")
    ImageResource menuBarSubMenuIcon();

  }
}
