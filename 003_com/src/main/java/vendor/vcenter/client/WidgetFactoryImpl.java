/*
 * Creates GWT menu bars, cell lists, cell tables, data grids and tab panels wired to the vendor's
 * StyleBundle resources instead of GWT's defaults. A single lazily created instance serves every
 * caller. Tables and grids also get an extra class name, and the tab panel's bar height follows
 * the active tab image.
 */
package vendor.vcenter.client;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.soltevo.eseries.aa.gwt.style.client.WidgetFactory;

/**
 * Default implementation of the Factory used for creating some of the more
 * complicated objects / or objects that need to define additional resources
 *
 */
public class WidgetFactoryImpl implements WidgetFactory {

    private static WidgetFactoryImpl instance;

    public static WidgetFactoryImpl instance() {
        // Created on first call and reused afterwards; the private constructor leaves this as the
        // only way to obtain one.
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
        return new MenuBar(true, StyleBundle.MenuBarResource.INSTANCE);
    }

    @Override
    public <T> CellList<T> createCellList(Cell<T> cell) {

        CellList<T> cellList = new CellList<T>(cell,
                StyleBundle.CellListResource.INSTANCE);
        return cellList;
    }

    @Override
    public MenuItem createTopLevelMenuItem(String menuTitle, MenuBar subMenu) {
        return new MenuItem(menuTitle, subMenu);
    }

    @Override
    public <T> CellTable<T> createCellTable() {
        // 15 is the page size, the number of rows shown per page.
        CellTable<T> cellTable = new CellTable<T>(15,
                StyleBundle.CellTableResource.INSTANCE);
        cellTable.addStyleName("netappCellTable");
        return cellTable;
    }

    @Override
    public <T> DataGrid<T> createDataGrid() {
        DataGrid<T> cellTable = new DataGrid<T>(15,StyleBundle.DataGridResourceImpl.INSTANCE);
        cellTable.addStyleName("netappDataGrid");
        return cellTable;
    }

    @Override
    public TabLayoutPanel createTabLayoutPanel() {
        System.out.println("This is being called!!!");
        // The tab bar is exactly as tall as the active right-tab image, so a 30-pixel image gives
        // a 30px bar.
        int height = StyleBundle.INSTANCE.tabActiveRight().getHeight();
        return new TabLayoutPanel(height, Style.Unit.PX);
    }
}
