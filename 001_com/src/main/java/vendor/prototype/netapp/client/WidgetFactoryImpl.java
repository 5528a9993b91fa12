/*
 * Creates GWT menus, cell lists, cell tables, data grids and tab panels wired to the prototype's
 * resource singletons, so widgets requested through WidgetFactory carry this vendor's styling. One
 * instance is created lazily and returned on every call.
 */
package vendor.prototype.netapp.client;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.soltevo.eseries.aa.gwt.style.client.WidgetFactory;

public class WidgetFactoryImpl implements WidgetFactory {

	private static WidgetFactoryImpl instance = null;
	
	/**
	 * Creates the instance on first call; later calls return the same object.
	 */
	public static WidgetFactoryImpl instance() {
		if (instance == null) {
			instance = new WidgetFactoryImpl();
		}
		return instance;
	}
	
	private WidgetFactoryImpl() {
		
	}
	
	@Override
	public MenuBar createHorizontalMenuBar() {
		return new MenuBar(StyleBundle.MenuBarResource.INSTANCE);
	}
	
	@Override
	public MenuBar createVerticalMenuBar() {
		// The true argument makes the bar vertical.
		return new MenuBar(true, StyleBundle.MenuBarResource.INSTANCE);
	}
	
	@Override
	public <T> CellList<T> createCellList (Cell<T> cell) {
		return new CellList<T>(cell, StyleBundle.CellListResource.INSTANCE);
	}
	
	@Override
	public MenuItem createTopLevelMenuItem(String menuTitle, MenuBar subMenu) {
	    return new MenuItem(menuTitle, subMenu);
	}
	
	@Override
	public <T> CellTable<T> createCellTable() {
		// Shows 15 rows per page and adds the netappCellTable class alongside the resource styles.
		CellTable<T> cellTable = new CellTable<T>(15, StyleBundle.CellTableResource.INSTANCE);
		cellTable.addStyleName("netappCellTable");
		return cellTable;
	}
	
	@Override
	public <T> DataGrid<T> createDataGrid() {
		// 15 rows per page, plus the netappDataGrid class.
		DataGrid<T> cellTable = new DataGrid<T>(15, StyleBundle.DataGridResourceImpl.INSTANCE);
		cellTable.addStyleName("netappDataGrid");
		return cellTable;
	}
	
	@Override
	public TabLayoutPanel createTabLayoutPanel() {
		// The tab bar is as tall as the active right-tab image, e.g. 34px, so the taller active
		// tab fits.
		int height = StyleBundle.INSTANCE.tabActiveRight().getHeight();
		return new TabLayoutPanel(height, Unit.PX);
	}

}
