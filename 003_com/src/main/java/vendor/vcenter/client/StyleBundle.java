/*
 * Declares the GWT ClientBundle that the code generator turns into the vendor's stylesheets and
 * images, reachable through the INSTANCE singleton. Nested resource interfaces, each with its own
 * INSTANCE, feed GWT's CellList, CellTable, DataGrid and MenuBar widgets with local stylesheets or
 * icons. Tab and menu edge images are exposed as DataResource URLs, and the right tab edges also
 * as ImageResource objects whose heights other classes read to size tabs.
 */
package vendor.vcenter.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.CustomScrollPanel;
import com.google.gwt.user.client.ui.MenuBar;
import com.soltevo.eseries.aa.gwt.style.client.DefinedStyles;

public interface StyleBundle
        extends
        ClientBundle {

    /**
     * Shared by the display, frame, tab-height and factory classes in this package.
     */
    final StyleBundle INSTANCE = GWT.create(StyleBundle.class);

    public interface CellListResource extends CellList.Resources {

        public static final CellListResource INSTANCE = GWT
                .create(CellListResource.class);

        /**
         * Both sheets are read into one CssResource, GWT's default CellList sheet first and
         * ListCell.css after it, so local rules come later in the combined sheet.
         */
        @ClientBundle.Source({"com/google/gwt/user/cellview/client/CellList.css", "resources/css/ListCell.css"})
        public DefinedStyles.CellListStyle cellListStyle();
    }

    public static interface CellTableStyle
            extends
            CellTable.Style {

        /**
         * Each accessor returns the generated class name for the matching selector in whatever
         * sheet this interface is bound to.
         */
        String cellTableWidget();

        String cellTableHeader();

        String cellTableCell();

        String cellTableSortedHeaderDescending();

        String cellTableSortedHeaderAscending();
    }

    public interface DataGridResourceImpl
            extends
            DataGrid.Resources {

        /**
         * Overrides only dataGridStyle; the other DataGrid resources keep GWT's defaults.
         */
        public static final DataGridResourceImpl INSTANCE = GWT
                .create(DataGridResourceImpl.class);

        @Override
        @ClientBundle.Source({"resources/css/DataGrid.css"})
        public DataGrid.Style dataGridStyle();
    }

    public static interface DialogCSSResource
            extends
            CssResource {

        /**
         * Accessor names must match class selectors in DialogBox.css, which this interface is
         * bound to below.
         */
        String BorderColor();

        String EdgeBackground();
    }

    public interface CellTableResource extends CellTable.Resources {

        public static final CellTableResource INSTANCE = GWT
                .create(CellTableResource.class);

        /**
         * Same pattern as CellListResource: GWT's default CellTable sheet, then TableCell.css.
         */
        @ClientBundle.Source({"com/google/gwt/user/cellview/client/CellTable.css", "resources/css/TableCell.css"})
        public CellTable.Style cellTableStyle();
    }

    /*
     * Used for the MenuBar display
     */
    public static interface MenuBarResource
            extends
            MenuBar.Resources {

        public static final MenuBarResource INSTANCE = GWT
                .create(MenuBarResource.class);

        /**
         * The submenu arrow reuses the PNG also served by menuRight and RightMenuImg.
         */
        @Source("resources/imgs/Button_More_right.png")
        public ImageResource menuBarSubMenuIcon();
    }

    /**
     * NotStrict lets a sheet carry class selectors with no accessor here, which the bare
     * CssResource sheets below depend on since they declare none.
     */
    @Source("resources/css/DialogBox.css")
    @CssResource.NotStrict
    public DialogCSSResource DialogBoxStyle();

    @CssResource.NotStrict
    @Source("resources/css/MenuWithCSS.css")
    public CssResource MenuCSSStyle();

    @CssResource.NotStrict
    @Source("resources/css/MenuWithImgs.css")
    public CssResource MenuImageStyle();

    @CssResource.NotStrict
    @Source("resources/css/Menu.css")
    public CssResource MenuStyle();

    @CssResource.NotStrict
    @Source("resources/css/TabsPanelWithCSS.css")
    public CssResource TabsCSSStyle();

    @CssResource.NotStrict
    @Source("resources/css/TabsPanelWithImgs.css")
    public CssResource TabsImageStyle();

    @CssResource.NotStrict
    @Source("resources/css/TabsPanel.css")
    public CssResource TabsPanelStyle();

    @CssResource.NotStrict
    @Source("resources/css/Bordered.css")
    public CssResource BorderedStyle();

    /**
     * Reads the same DataGrid.css as DataGridResourceImpl.dataGridStyle, but without NotStrict.
     */
    @Source("resources/css/DataGrid.css")
    public DataGrid.Style dataGridStyle();

    @Source("resources/imgs/netappToolBar.png")
    public ImageResource VendorLogo();

    @Source("resources/imgs/netappToolBar_right.png")
    public ImageResource mainLogo();

    /**
     * Horizontal repeat keeps the image tileable across the header width.
     */
    @Source("resources/imgs/netappToolBar_mid.png")
    @ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
    public ImageResource headerBackgroundImg();

    @Source("resources/css/CustomScrollPanel.css")
    public CustomScrollPanel.Style customScrollPanelStyle();

    /* LEFT corner */
    @Source("resources/imgs/Active_tab_left.png")
    public DataResource LeftActiveTabImg();

    /**
     * DataResource exposes each edge image as a URL rather than a sprite, so stylesheets can
     * reference the left, middle and right pieces separately.
     */
    @Source("resources/imgs/Button_More_left.png")
    public DataResource LeftMenuImg();

    @Source("resources/imgs/Inactive_Tab_left.png")
    public DataResource LeftTabImg();

    /* MIDDLE */
    @Source("resources/imgs/Button_More_right.png")
    @ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
    public ImageResource menuRight();

    @Source("resources/imgs/Active_tab_mid.png")
    public DataResource MiddleActiveTabImg();

    @Source("resources/imgs/Button_More_mid.png")
    public DataResource MiddleMenuImg();

    @Source("resources/imgs/Inactive_Tab_mid.png")
    public DataResource MiddleTabImg();

    /* RIGHT */
    @Source("resources/imgs/Active_tab_right.png")
    public DataResource RightActiveTabImg();

    @Source("resources/imgs/Button_More_right.png")
    public DataResource RightMenuImg();

    @Source("resources/imgs/Inactive_Tab_right.png")
    public DataResource RightTabImg();

    /**
     * These two duplicate the right-tab PNGs as ImageResource so their pixel heights can be read;
     * MainFramework, VendorVCenter and WidgetFactoryImpl size tabs from them.
     */
    @Source("resources/imgs/Active_tab_right.png")
    @ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
    public ImageResource tabActiveRight();

    @Source("resources/imgs/Inactive_Tab_right.png")
    @ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
    public ImageResource tabRight();

    /**
     * Handed out through FrameworkDisplayerImpl.FrameworkStyle.
     */
    @CssResource.NotStrict
    @Source("resources/css/DefaultStyle.css")
    public DefinedStyles.DefaultCSSResource FrameworkStyle();

}
