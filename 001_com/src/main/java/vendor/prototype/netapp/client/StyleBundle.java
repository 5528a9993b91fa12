/*
 * Gathers the prototype's stylesheets and images into one GWT ClientBundle whose implementation is
 * generated at compile time. Nested Resources interfaces replace the default styles of cell lists,
 * data grids, cell tables and menu bars. Each holds its own singleton, which the widget factory
 * passes to widget constructors. Tab and menu pieces appear as DataResource, which exposes a URL.
 * The right tab pieces also appear as ImageResource, whose pixel heights size the tab bar.
 */
package vendor.prototype.netapp.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.NotStrict;
import com.google.gwt.resources.client.DataResource;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.resources.client.ImageResource.ImageOptions;
import com.google.gwt.resources.client.ImageResource.RepeatStyle;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.CustomScrollPanel;
import com.google.gwt.user.client.ui.MenuBar;
import com.soltevo.eseries.aa.gwt.style.client.DefinedStyles;

public interface StyleBundle extends ClientBundle {
   	
	/**
	 * Deferred binding creates the bundle; the field is implicitly static and final, so all
	 * callers share one instance.
	 */
	StyleBundle INSTANCE = GWT.create(StyleBundle.class);
	
	 public interface DialogCSSResource extends CssResource {
   	  String EdgeBackground(); 
   	  
   	  String BorderColor();
   }
	 public interface CellListResource extends  CellList.Resources {
 	    CellListResource INSTANCE =  GWT.create(CellListResource.class);
 	    
 	    /**
 	     * The two sources are concatenated, so the rules of ListCell.css follow GWT's default
 	     * CellList.css.
 	     */
 	    @Source({"com/google/gwt/user/cellview/client/CellList.css", "resources/css/ListCell.css"})
 	    DefinedStyles.CellListStyle cellListStyle();
 	  }
	 
	 public interface DataGridResourceImpl extends  DataGrid.Resources {
	 	    DataGridResourceImpl INSTANCE =  GWT.create(DataGridResourceImpl.class);
	 	    
	 	    /**
	 	     * A single source replaces GWT's default DataGrid stylesheet entirely instead of
	 	     * adding to it.
	 	     */
	 	    @Override
	 	    @Source("resources/css/DataGrid.css")
	 	    DataGrid.Style dataGridStyle();
	 	  }
	 
	 public interface CellTableResource extends  CellTable.Resources {
 	    CellTableResource INSTANCE =  GWT.create(CellTableResource.class);
 	    
 	    @Source({"com/google/gwt/user/cellview/client/CellTable.css", "resources/css/TableCell.css"})
 	    CellTable.Style cellTableStyle();
 	  }
	 
	 public interface MenuBarResource extends  MenuBar.Resources {
	 	    MenuBarResource INSTANCE =  GWT.create(MenuBarResource.class);
	 	    
	 	    
	 	    /**
	 	     * The submenu arrow reuses the right menu button image, also bound below as
	 	     * RightMenuImg and menuRight.
	 	     */
	 	    @Override
	 	    @Source("resources/imgs/Button_More_right.png")
	 	    ImageResource menuBarSubMenuIcon();
	 	   
	 	  }

	 
	 
	   
	   @Source("resources/css/DialogBox.css")
	   @NotStrict
	   DialogCSSResource DialogBoxStyle();

	   	
	   
	@Source("resources/css/MenuWithCSS.css")
	@NotStrict
	CssResource MenuCSSStyle();

	@Source("resources/css/MenuWithImgs.css")
	@NotStrict
	CssResource MenuImageStyle();

	@Source("resources/css/Menu.css")
	@NotStrict
	CssResource MenuStyle();
	
	@Source("resources/css/TabsPanelWithCSS.css")
	@NotStrict
	CssResource TabsCSSStyle();

	@Source("resources/css/TabsPanelWithImgs.css")
	@NotStrict
	CssResource TabsImageStyle();

	@Source("resources/css/TabsPanel.css")
	@NotStrict
	CssResource TabsPanelStyle();
	
	   @Source("resources/css/Bordered.css")
	   @NotStrict
	   CssResource BorderedStyle();
	   
	   /**
	    * Separate from DataGridResourceImpl.dataGridStyle, though both read the same file.
	    */
	   @Source("resources/css/DataGrid.css")
	   DataGrid.Style dataGridStyle();
	
   @Source("resources/imgs/netappToolBar.png")
   ImageResource VendorLogo();
   
   @Source("resources/imgs/netappToolBar_right.png")
   ImageResource mainLogo();
   
   
   /**
    * Horizontal repeat lets the header background tile across the width.
    */
   @Source("resources/imgs/netappToolBar_mid.png")
   @ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
   ImageResource headerBackgroundImg();
   
   @Source("resources/css/CustomScrollPanel.css")
   CustomScrollPanel.Style customScrollPanelStyle();
  

   //Image path
  
	@Source("resources/imgs/Active_tab_left.png")
	DataResource LeftActiveTabImg();
	
	@Source("resources/imgs/Button_More_left.png")
	DataResource LeftMenuImg();
	
	@Source("resources/imgs/Inactive_Tab_left.png")
	DataResource LeftTabImg();
	
	@Source("resources/imgs/Button_More_right.png") 
	@ImageOptions(repeatStyle=RepeatStyle.Horizontal)
	ImageResource menuRight();
	
	@Source("resources/imgs/Active_tab_mid.png")
	DataResource MiddleActiveTabImg();
	  
	@Source("resources/imgs/Button_More_mid.png")
	DataResource MiddleMenuImg();
	  
	@Source("resources/imgs/Inactive_Tab_mid.png")
	DataResource MiddleTabImg();

	@Source("resources/imgs/Active_tab_right.png")
	DataResource RightActiveTabImg();
	
	@Source("resources/imgs/Button_More_right.png")
	DataResource RightMenuImg();
	
	@Source("resources/imgs/Inactive_Tab_right.png")
	DataResource RightTabImg();
	
	/**
	 * Bound again as an ImageResource so its pixel height can be read; tab bar height and
	 * ActiveTabHeightDiff use it.
	 */
	@Source("resources/imgs/Active_tab_right.png")
	@ImageOptions(repeatStyle=RepeatStyle.Horizontal)
	ImageResource tabActiveRight();
	
	/**
	 * Inactive counterpart whose height is subtracted from tabActiveRight's.
	 */
	@Source("resources/imgs/Inactive_Tab_right.png")
	@ImageOptions(repeatStyle=RepeatStyle.Horizontal)
	ImageResource tabRight();
	
	@NotStrict
	@Source("resources/css/DefaultStyle.css")
	DefinedStyles.DefaultCSSResource FrameworkStyle(); 

			
	
	public interface CellTableStyle extends CellTable.Style {
	    String cellTableWidget();

	    String cellTableHeader();

	    String cellTableCell();

	    String cellTableSortedHeaderDescending();

	    String cellTableSortedHeaderAscending();
	  }
}
