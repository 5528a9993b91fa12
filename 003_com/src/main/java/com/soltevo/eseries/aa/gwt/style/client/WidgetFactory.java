package com.soltevo.eseries.aa.gwt.style.client;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.user.cellview.client.CellList;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.client.ui.MenuBar;
import com.google.gwt.user.client.ui.MenuItem;
import com.google.gwt.user.client.ui.TabLayoutPanel;

/**
 * The properly overridden framework provides implementations of the CellList<> and CellTable<> and so on.  This will allow you to
 * instantiate widgets in other classes without forcing a dependency on a particular implementation.
 *
 */
public interface WidgetFactory{

  /**
   * Implementations apply their own styles, so callers get themed widgets without naming an
   * implementation.
   */
  public <T> CellList<T> createCellList(Cell<T> uiCell);
  
  public MenuItem createTopLevelMenuItem(String name, MenuBar menu);
  
  
  /**
   * T comes from the assignment, e.g. CellTable<Row> t = factory.createCellTable().
   */
  public <T> CellTable<T> createCellTable();

  public <T> DataGrid<T> createDataGrid();
  
  public TabLayoutPanel createTabLayoutPanel();

  public MenuBar createHorizontalMenuBar();

  public MenuBar createVerticalMenuBar();
}
