/*
 * Wraps a GWT DataGrid in a resizable composite whose columns come from ColInfo descriptions. Each
 * ColInfo carries a column, a title or header, an optional width, an optional comparator and an
 * optional field updater. A constructor stores the column list and font size, then setup builds
 * the grid and adds each column, scaling integer widths by the font size into em units; the
 * Resources-only constructor leaves the grid unbuilt until init is called. Rows arrive through a
 * data provider, either created lazily as a ListDataProvider by the setTableData and addTableData
 * methods or supplied by setDataProvider, and these calls rerun setupSorting to rebuild sort
 * handlers and apply a default sort. Most row and width helpers act only on a ListDataProvider,
 * and the selection helpers work through the selModel field set by the selection-model setters.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CompositeCell;
import com.google.gwt.cell.client.FieldUpdater;
import com.google.gwt.cell.client.TextCell;
import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.AbstractPager;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.cellview.client.ColumnSortList;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Accessibility;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.ResizeComposite;
import com.google.gwt.user.client.ui.Widget;
import com.google.gwt.view.client.AbstractDataProvider;
import com.google.gwt.view.client.AsyncDataProvider;
import com.google.gwt.view.client.CellPreviewEvent;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.google.gwt.view.client.SelectionModel;
import com.google.gwt.view.client.SingleSelectionModel;
import com.dalritra.aa.gwt.common.ui.resources.DataGridTableResources;
import com.soltevo.eseries.aa.gwt.style.client.StyleFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Grid column index i matches columnInfoList entry i, because setup adds columns in list order and
 * insertColumn and removeColumn change both together; setDefaultSortColumn and the width methods
 * index both by the same number and rely on this.
 */
public class DataGridTableWidget<T> extends ResizeComposite {

    /**
     * Multiplier for integer column widths: a width of 8 with this default of 1.0 becomes "8.0em".
     */
    static final double defaultFontSize = 1.0;

    /**
     * Column that installs the given field updater when it is created.
     */
    public static abstract class ColumnWithUpdater<T, C> extends Column<T, C> {

        /**
         * Subclasses still supply getValue; the updater is set here so a column built inline needs
         * no separate setFieldUpdater call.
         */
        public ColumnWithUpdater(Cell<C> cell, FieldUpdater<T, C> updater) {
            super(cell);
            setFieldUpdater(updater);
        }
    }

    /**
     * Stores all of the information necessary to describe a column.
     */
    public static class ColInfo<T> {

        /**
         * The column object itself; setupColumn and insertColumn add it to the grid, and
         * removeColumn finds it again through getColumnIndex.
         */
        public Column<T, ?> colDef;

        /**
         * When non-null it is used instead of a text header built from title; the header
         * constructors set title to the empty string.
         */
        public Header<?> header;

        /**
         * Non-null makes setupSorting mark the column sortable and makes it eligible as the
         * default sort column.
         */
        public Comparator<T> comparator;

        /**
         * Passed to the grid as HTML without escaping, so markup such as <br> is rendered;
         * setupColumnWidths splits on <br> and strips tags when measuring it.
         */
        public String title;

        /**
         * Width in em before scaling by the widget's font size; each constructor sets at most one
         * of widthInt and widthStr.
         */
        public Integer widthInt;

        /**
         * CSS width string applied to the column unchanged, for example "120px" or "10%".
         */
        public String widthStr;

        /**
         * Installed on the column only when non-null, replacing any updater the column already
         * had.
         */
        public FieldUpdater<T, ?> updater;

        /**
         * The constructors differ only in which optional fields they fill; an omitted comparator,
         * updater or header stays null, and an omitted width leaves the column unsized unless a
         * width method sets it later.
         */
        public ColInfo(String title, Column<T, ?> colDef) {
            this.title = title;
            this.widthStr = null;
            this.widthInt = null;
            this.comparator = null;
            this.colDef = colDef;
            this.updater = null;
        }

        public ColInfo(String title, int width, Column<T, ?> colDef) {
            this.title = title;
            this.widthInt = new Integer(width);
            this.widthStr = null;
            this.comparator = null;
            this.colDef = colDef;
            this.updater = null;
        }

        public ColInfo(String title, String width,
                       Column<T, ?> colDef) {
            this.title = title;
            this.widthInt = null;
            this.widthStr = width;
            this.comparator = null;
            this.colDef = colDef;
            this.updater = null;
        }

        public ColInfo(String title, int width,
                       Column<T, ?> colDef, Comparator<T> comparator) {
            this.title = title;
            this.widthInt = new Integer(width);
            this.widthStr = null;
            this.comparator = comparator;
            this.colDef = colDef;
            this.updater = null;
        }

        public ColInfo(String title, String width,
                       Column<T, ?> colDef, Comparator<T> comparator) {
            this.title = title;
            this.widthInt = null;
            this.widthStr = width;
            this.comparator = comparator;
            this.colDef = colDef;
            this.updater = null;
        }

        public ColInfo(String title, Column<T, ?> colDef,
                       Comparator<T> comparator) {
            this.title = title;
            this.widthInt = null;
            this.widthStr = null;
            this.comparator = comparator;
            this.colDef = colDef;
            this.updater = null;
        }
 
        public ColInfo(String title, Column<T, ?> colDef,
                       FieldUpdater<T, ?> updater) {
            this.title = title;
            this.widthInt = null;
            this.widthStr = null;
            this.comparator = null;
            this.colDef = colDef;
            this.updater = updater;
        }

        public ColInfo(String title, Column<T, ?> colDef,
                       Comparator<T> comparator, FieldUpdater<T, ?> updater) {
            this.title = title;
            this.widthInt = null;
            this.widthStr = null;
            this.comparator = comparator;
            this.colDef = colDef;
            this.updater = updater;
        }

        public ColInfo(String title, int width,
                       Column<T, ?> colDef, Comparator<T> comparator,
                       FieldUpdater<T, ?> updater) {
            this.title = title;
            this.widthInt = new Integer(width);
            this.widthStr = null;
            this.comparator = comparator;
            this.colDef = colDef;
            this.updater = updater;
        }

        public ColInfo(String title, String width,
                       Column<T, ?> colDef, Comparator<T> comparator,
                       FieldUpdater<T, ?> updater) {
            this.title = title;
            this.widthInt = null;
            this.widthStr = width;
            this.comparator = comparator;
            this.colDef = colDef;
            this.updater = updater;
        }

        public ColInfo(String title, String width,
                       Column<T, ?> colDef, FieldUpdater<T, ?> fieldUpdater) {
            this.title = title;
            this.widthInt = null;
            this.widthStr = width;
            this.colDef = colDef;
            this.updater = fieldUpdater;
        }

        /**
         * With the empty title, setupColumnWidths measures such a column only by its row values
         * plus the sort allowance, and setupColumnUnspecifiedWidths starts it at zero.
         */
        public ColInfo(Column<T, ?> colDef, Header<?> header) {
            this.title = "";
            this.widthInt = null;
            this.widthStr = null;
            this.colDef = colDef;
            comparator = null;
            this.header = header;
        }

        public ColInfo(Column<T, ?> colDef, Comparator<T> comparator, Header<?> header) {
            this.title = "";
            this.widthInt = null;
            this.widthStr = null;
            this.colDef = colDef;
            this.comparator = comparator;
            this.header = header;
        }

        public ColInfo(int width, Column<T, ?> colDef, Header<?> header) {
            this.title = "";
            this.widthInt = new Integer(width);
            this.widthStr = null;
            this.colDef = colDef;
            this.header = header;
        }

        public ColInfo(int width, Column<T, ?> colDef, Comparator<T> comparator, Header<?> header) {
            this.title = "";
            this.widthInt = new Integer(width);
            this.widthStr = null;
            this.colDef = colDef;
            this.comparator = comparator;
            this.header = header;
        }

        public ColInfo(String width, Column<T, ?> colDef, Header<?> header) {
            this.title = "";
            this.widthInt = null;
            this.widthStr = width;
            this.colDef = colDef;
            this.header = header;
        }

        public ColInfo(String width, Column<T, ?> colDef, Comparator<T> comparator, Header<?> header) {
            this.title = "";
            this.widthInt = null;
            this.widthStr = width;
            this.colDef = colDef;
            this.comparator = comparator;
            this.header = header;
        }

        public Column<T, ?> getColumn() {
            return colDef;
        }

        public Comparator<T> getComparator() {
            return comparator;
        }

        public String getTitle() {
            return title;
        }

        public FieldUpdater<T, ?> getUpdater() {
            return updater;
        }

        /**
         * Returns -1 when no integer width was given; setupColumnWidths only accepts values above
         * zero, so -1 counts as unset there.
         */
        public int getWidthInt() {
            int ret = -1;
            if (widthInt != null) {
                ret = (int) widthInt;
            }
            return ret;
        }

        public String getWidthStr() {
            return widthStr;
        }

        /**
         * True when either width form is present; setupColumnUnspecifiedWidths skips such columns.
         */
        public boolean hasSpecifiedWidth() {
            return widthInt != null || widthStr != null;
        }
    }

    /**
     * Read by setupColumn and insertColumn when a column is added, so changing it later does not
     * resize columns already in the grid.
     */
    private double fontSize = defaultFontSize;
    
    protected DataGrid<T> table;
    
    /**
     * Model last set through this widget's setters; null until one is set, and until then the
     * selection helpers return empty results or do nothing.
     */
    SelectionModel<T> selModel = null;

    /**
     * Tracked number of columns in the table.
     */
    protected int columnCount;

    /**
     * Null until setTableData, addTableData, setEmptyData or setDataProvider runs; the first three
     * create a ListDataProvider attached to the grid.
     */
    protected AbstractDataProvider<T> dataProvider = null;

    static DataGridTableResources tableResources = (DataGridTableResources) GWT.create(DataGridTableResources.class);
    
    final HasHorizontalAlignment.HorizontalAlignmentConstant HEADER_COL_ALIGNMENT = HasHorizontalAlignment.ALIGN_CENTER;

    /**
     * Column sorted by default: the first column with a comparator unless set explicitly.
     */
    private Column<T, ?> defaultSortColumn = null;

    /**
     * Sort handlers added by the last setupSorting call; the next call removes them.
     */
    private List<HandlerRegistration> sortHandlerRegistrations = new ArrayList<HandlerRegistration>();
    

    /**
     * Grid styling; a constructor may set it before setup runs, otherwise getDataGridResources
     * fills it from StyleFactory on first use.
     */
    private DataGrid.Resources dataGridResources;  
    
    private DataGrid.Resources getDataGridResources() {
      if (dataGridResources == null) {
        dataGridResources = StyleFactory.get().getDataGridRsrc();
      }
      return dataGridResources;
    }
    
    /**
     * Contains all of the definition information (ColInfo) for the table columns.
     */
    protected List<ColInfo<T>> columnInfoList;

    /**
     * Creates the table widget.
     *
     * @param columns ColInfo entries that define the columns of the table
     */
    public DataGridTableWidget(ColInfo<T>[] columns) {
        // Delegates with the default font size of 1.0.
        this(columns, defaultFontSize);
    }
    /**
     * Creates the table widget.
     * 
     * @param columns ColInfo entries that define the columns of the table
     * @param fontSize The desired font size of text in the cells.
     */
    public DataGridTableWidget(ColInfo<T>[] columns, double fontSize) {
        // Font size has to be stored before setup, because setupColumn reads it to scale integer
        // widths.
        setFontSize(fontSize);
        // The array is copied into a fresh list, so insertColumn and removeColumn never touch the
        // caller's array.
        columnInfoList = new ArrayList<ColInfo<T>>(columns.length);
        for (ColInfo<T> col : columns) {
            columnInfoList.add(col);
        }
        columnCount = columns.length;
        setup();
    }
    
    /**
     * Only stores the styling: the grid is not built and table stays null until init is called,
     * which has to happen before any other method is used.
     */
    public DataGridTableWidget(DataGrid.Resources style) {
      dataGridResources = style;
    }

    /**
     * Creates the table widget.
     * @param columns ColInfo entries that define the columns of the table
     * @param style The styling for the table widget.
     */
    public DataGridTableWidget(List<ColInfo<T>> columns,
                               DataGrid.Resources style) {
      // Styling is set first so that setup, through getDataGridResources, builds the grid with it
      // instead of the StyleFactory default.
      dataGridResources = style;
      init(columns);
    }

    /**
     * Creates the table widget.
     * @param columns ColInfo entries that define the columns of the table
     * @param style The styling for the table widget.
     * @param fontSize The font size to be used in the table.
     */
    public DataGridTableWidget(List<ColInfo<T>> columns,
                               DataGrid.Resources style, double fontSize) {
      dataGridResources = style;
      setFontSize(fontSize);
      init(columns);
    }

    /**
     * Creates the table widget.
     * @param columns ColInfo entries that define the columns of the table
     */
    public DataGridTableWidget(List<ColInfo<T>> columns) {
        init(columns);
    }

    /**
     * Creates the table widget.
     * 
     * @param columns ColInfo entries that define the columns of the table
     * @param fontSize The desired font size of text in the cells.
     */
    public DataGridTableWidget(List<ColInfo<T>> columns, double fontSize) {
        setFontSize(fontSize);
        init(columns);
    }

    /**
     * Creates the table without columns; columns can be inserted later.
     */
    protected DataGridTableWidget() {
        // Starts with no columns: setup builds an empty grid, insertColumn can add columns later,
        // and columnCount stays 0 until then.
        columnInfoList = new ArrayList<ColInfo<T>>();
        setup();
    }
      
    public void init(List<ColInfo<T>> columns) {
        // The caller's list is kept, not copied, so insertColumn and removeColumn change that list
        // too. setup calls initWidget, which a Composite allows only once, so init may run at most
        // once and never after a constructor that already called setup.
        columnInfoList = columns;
        columnCount = columns.size();
        setup();
    }

    /**
     * Affects only columns added after the call.
     */
    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }


    protected void setup() {

        // The 15 is the grid's page size; the setTableData methods later set the visible range to
        // cover every row, overriding it for list data.
        table = new DataGrid<T>(15, getDataGridResources());
        table.addStyleName("dataGridTableWidget");

        // Setup the columns
        for (ColInfo<T> colInfo : columnInfoList) {
            // Widths come from the ColInfo here; setupColumn takes them as separate arguments.
            setupColumn(colInfo, colInfo.widthInt, colInfo.widthStr);
        }
        // The grid fills the composite, so the composite's layout parent decides the visible area.
        table.setSize("100%","100%");
        // ResizeComposite needs a wrapped widget that handles resizing, which DataGrid does;
        // onResize below forwards to it.
        initWidget(table);

        // Window resize handler; currently does nothing.
        Window.addResizeHandler(new ResizeHandler() {
            @Override
            public void onResize(ResizeEvent event) {
            }
        });
   }
 
    /**
     * Prints the sizes of the window, this widget, the table and its parents for debugging.
     */
    public void resizeComponents() {
        int winHeight = Window.getClientHeight();
        int winWidth = Window.getClientWidth();
        
        // Only an attached widget has a parent; the code also reads a grandparent and the first
        // column's title, so it needs both parents and at least one column.
        if (isAttached()) {
            Widget parent = getParent();
            int parHeight = parent.getOffsetHeight();
            int parWidth = parent.getOffsetWidth();   
            
            Widget gparent = parent.getParent();
            int gparHeight = gparent.getOffsetHeight();
            int gparWidth = gparent.getOffsetWidth();   
            
            int myHeight = getOffsetHeight();
            int myWidth = getOffsetWidth();
            
            int tableHeight = table.getOffsetHeight();
            int tableWidth = table.getOffsetWidth();
            
            
            // Class names are cut to the part after the last dot, so a parent of class
            // a.b.DockLayoutPanel prints as DockLayoutPanel.
            System.out.println("Resize ("+columnInfoList.get(0).getTitle()+")--"+
                                "  Win:"+winWidth+","+winHeight+
                                "  Composite:" +myWidth+","+myHeight +
                                "  Table:"+tableWidth+","+tableHeight +
                                "  Parent ("+parent.getClass().getName().substring(parent.getClass().getName().lastIndexOf(".")+1)+"):"+parWidth+","+parHeight +
                                "  GParent("+gparent.getClass().getName().substring(gparent.getClass().getName().lastIndexOf(".")+1)+")"+gparWidth+","+gparHeight
                    );

            
        }
    }

    /**
     * Appends one column at the end of the grid. An integer width wins over a string if both are
     * given: widthInt 12 with fontSize 1.5 sets "18.0em".
     */
    protected void setupColumn(ColInfo<T> colInfo, Integer widthInt, String widthStr) {
        
        Column<T, ?> col = colInfo.colDef;
        if (colInfo.header != null) {
            table.addColumn(col, colInfo.header);
        } else {
            // Without a custom header, the title is used as HTML as it stands.
            table.addColumn(col, SafeHtmlUtils.fromSafeConstant(colInfo.title));
        }
        if (colInfo.updater != null) {
            // Raw cast because the updater's value type is unknown here; the cell passes values of
            // the column's own type.
            col.setFieldUpdater((FieldUpdater) colInfo.updater);
        }
        if (widthInt != null) {      
            table.setColumnWidth(col, widthInt * fontSize + "em");
        } else if (widthStr != null) {
            table.setColumnWidth(col, widthStr);
        }
    }


    /**
     * Inserts at beforeIdx in both the grid and columnInfoList so their indexes stay aligned;
     * unlike setupColumn, a string width takes precedence over an integer one.
     */
    public void insertColumn(int beforeIdx, ColInfo<T> colInfo) {
        Column<T, ?> col = colInfo.colDef;
        if (colInfo.header != null) {
           table.insertColumn(beforeIdx, col, colInfo.header);
        } else {
           table.insertColumn(beforeIdx, col, SafeHtmlUtils.fromSafeConstant(colInfo.title));
        }
        if (colInfo.updater != null) {
            col.setFieldUpdater((FieldUpdater) colInfo.updater);
        }
        if (colInfo.widthStr != null) {
           table.setColumnWidth(col, colInfo.widthStr);
        } else if (colInfo.widthInt != null) {
           table.setColumnWidth(col, colInfo.widthInt * fontSize + "em");
        }
        columnInfoList.add(beforeIdx, colInfo);
        // The count is read back from the grid after the change rather than incremented.
        columnCount = table.getColumnCount();
    }

    

    /**
     * Leaves grid and list alone when the column is not in the grid; the list entry is removed by
     * equals, so pass the same ColInfo object that was added.
     */
    public void removeColumn(ColInfo<T> colInfo) {
        Column<T, ?> col = colInfo.colDef;
        int i = table.getColumnIndex(col);
        if (i != -1) {
           table.removeColumn(col);
           columnInfoList.remove(colInfo);
        }
        columnCount = table.getColumnCount();
    }

    /**
     * Makes columns with a comparator sortable.
     * List data providers get column sort handlers so sorting is done on the client side.
     * */
    protected void setupSorting() {
        // Without a provider nothing is wired; setDataProvider and the setTableData methods call
        // this again once one exists.
        if (dataProvider != null) {
            // Registrations from the previous call are removed first, so calling this on every
            // data change does not stack duplicate handlers.
            for (HandlerRegistration registration : sortHandlerRegistrations) {
                registration.removeHandler();
            }
            sortHandlerRegistrations.clear();
            for (int colCnt = 0; colCnt < columnInfoList.size(); colCnt++) {
                ColInfo<T> colInfo = columnInfoList.get(colCnt);
                if (colInfo.getComparator() != null) {
                    colInfo.getColumn().setSortable(true);  
                    if (dataProvider instanceof ListDataProvider) {  
                        // Don't sort for AsyncDataProvider...
                        ColumnSortEvent.ListHandler<T> columnSortHandler = new ColumnSortEvent.ListHandler<T>(
                                                                   ((ListDataProvider)dataProvider).getList());
                        // Each comparator column gets its own ListHandler holding only that
                        // comparator, and a handler returns without sorting for columns it has no
                        // comparator for. The handler keeps the list object getList returned at
                        // this moment, which is why it is rebuilt after each setList.
                        columnSortHandler.setComparator(colInfo.getColumn(),
                                                        colInfo.getComparator());
                        sortHandlerRegistrations.add(table.addColumnSortHandler(columnSortHandler));
                    }
                    if (defaultSortColumn == null) {
                        // Default sort column is set to the first column with a comparator...
                        defaultSortColumn = colInfo.getColumn();
                    }
                }
            }
            // Async data providers do the sorting themselves.
            if (dataProvider instanceof AsyncDataProvider) {
                // This handler sorts nothing itself; it fires a range change on the grid so the
                // async provider reloads using the grid's current sort list.
                ColumnSortEvent.AsyncHandler columnSortHandler = new ColumnSortEvent.AsyncHandler(table) {
                   @Override
                   public void onColumnSort(ColumnSortEvent event) {
                       super.onColumnSort(event);
                       
                   }
               };
                sortHandlerRegistrations.add(table.addColumnSortHandler(columnSortHandler));
            }
            
            // The default is pushed only onto an empty sort list, so a sort the user picked
            // survives later reloads. defaultSortColumn is kept between calls, so after the first
            // call it stays the first comparator column found then.
            if ( (defaultSortColumn != null) && (table.getColumnSortList().size() == 0) ) {
                table.getColumnSortList().push(defaultSortColumn);
            }
            // push only changes the header's indicator; the event sorts the list rows to match it.
            if ( (dataProvider instanceof ListDataProvider) && (table.getColumnSortList().size() > 0) ) {
                ColumnSortEvent.fire(table, table.getColumnSortList());
            }
        }
    }

    /**
     * Sets the data on the table.
     *
     * @param data The data to display.
     */
    public void setTableData(List<T> data) {
        // The first call creates a list provider and attaches it to the grid; a non-list provider
        // set earlier makes the rest of this method do nothing.
        if (dataProvider == null) {
            dataProvider = new ListDataProvider<T>();
            dataProvider.addDataDisplay(table);
        }
      
        // null data leaves the current list unchanged
        if (data != null) {
            if (dataProvider instanceof ListDataProvider) {
                ((ListDataProvider<T>)dataProvider).setList(data);
                // Sorting is rewired after setList so the handlers use the new list and the new
                // rows get the current sort order.
                setupSorting();
                // Row count and visible range both span the whole list, so all rows show at once
                // whatever the page size; 40 rows give the range 0 to 40.
                table.setRowCount(data.size());
                table.setVisibleRange(0, data.size());
            }
        }
    }

    public void setTableData(Set<T> data) {
       // Rows are put in the set's iteration order, and setTableData then sorts them when a sort
       // column exists.
       setTableData(new ArrayList<T>(data));
    }
    
    /**
     * Appends one row to the end of the live list without re-sorting and grows the visible range
     * to cover it; a provider created here starts with an empty list.
     */
    public void addTableData(T data) {
       if (dataProvider == null) {
           dataProvider = new ListDataProvider<T>();
           dataProvider.addDataDisplay(table);
           ((ListDataProvider<T>)dataProvider).setList(new ArrayList<T>());
       }
       
      if (dataProvider instanceof ListDataProvider) {
          ((ListDataProvider<T>)dataProvider).getList().add(data);
          table.setRowCount(((ListDataProvider<T>)dataProvider).getList().size());
          table.setVisibleRange(0, ((ListDataProvider<T>)dataProvider).getList().size());
      }
    }

    /**
     * Removes the first row equal to data; a missing row or a non-list provider leaves the table
     * as it was.
     */
    public void removeTableData(T data) {
       if ( (dataProvider != null) && (dataProvider instanceof ListDataProvider) ) {
          ((ListDataProvider<T>)dataProvider).getList().remove(data);
          table.setRowCount(((ListDataProvider<T>)dataProvider).getList().size());
          table.setVisibleRange(0, ((ListDataProvider<T>)dataProvider).getList().size());
      }
    }

    /**
     * Null gives an empty table. The array is copied into a new list, so later changes to the
     * array are not shown.
     */
    public void setTableData(T[] data) {
        if (dataProvider == null) {
            dataProvider = new ListDataProvider<T>();
            dataProvider.addDataDisplay(table);
        }
        if (dataProvider instanceof ListDataProvider) {
            List<T> datalist;
            if (data != null) {
                datalist = new ArrayList<T>(Arrays.asList(data));
            } else {
                datalist = new ArrayList<T>();
            }
        	((ListDataProvider<T>)dataProvider).setList(datalist);
          
            setupSorting();
        	table.setRowCount(datalist.size());
        	table.setVisibleRange(0, datalist.size());
        }
    }
    
    /**
     * Returns a copy, so changes to the result do not reach the table; empty for a missing or
     * non-list provider.
     */
    public List<T> getTableData() {
        List<T> pureDataList = new ArrayList<T>();
        if (dataProvider != null) {
            if (dataProvider instanceof ListDataProvider) {
                List<T> dataList = ((ListDataProvider<T>) dataProvider).getList();
                for (T d : dataList) {
                    pureDataList.add(d);
                }
            }
        }
        return pureDataList;
    }
    
    /**
     * Unlike getTableData this returns the provider's own list, so edits through it update the
     * table; for other providers it is a new empty list whose edits go nowhere.
     */
    protected List<T> getRawTableData() {
        List<T> dataList;
        if ( (dataProvider != null) && (dataProvider instanceof ListDataProvider) ) {
            dataList = ((ListDataProvider<T>)dataProvider).getList();
        } else {
            dataList = new ArrayList<T>();
        }
        return dataList;
    }

    /**
     * The old provider is detached first so the grid is not fed by two providers; provider must be
     * non-null.
     */
    public void setDataProvider(AbstractDataProvider<T> provider) {
        if (dataProvider != null) {
           dataProvider.removeDataDisplay(table);
        }
        provider.addDataDisplay(table);
        dataProvider = provider;
        // Sort handlers are rebuilt to match the new provider's type.
        setupSorting();
    } 
    
    public AbstractDataProvider<T> getDataProvider() {
        return dataProvider;
    }    

    /**
     * The pager drives the grid's visible range directly, while setTableData resets that range to
     * cover all rows.
     */
    public void setPager(AbstractPager pager) {
        pager.setDisplay(table);
    }

    public ColumnSortList getColumnSortList() {
        return table.getColumnSortList();
    }

    
    /**
     * True when no provider exists or when it is not a list provider, since only a list's content
     * can be checked here.
     */
    public boolean isEmpty() {
        boolean ret = true;
        if (dataProvider != null) {
            if (dataProvider instanceof ListDataProvider) {
                ret = ((ListDataProvider<T>)dataProvider).getList().isEmpty();
            }
        }
        return ret;
    }

    /**
     * Replaces the list with a new empty one; unlike setTableData it does not call setupSorting.
     */
    public void setEmptyData() {
       if (dataProvider == null) {
           dataProvider = new ListDataProvider<T>();
           dataProvider.addDataDisplay(table);
       }
       if (dataProvider instanceof ListDataProvider) {
          ((ListDataProvider<T>)dataProvider).setList(new ArrayList<T>());
       }
    }


    /**
     * Pushes the current list content to the grid again, for example after rows were changed in
     * place; other providers are left alone.
     */
    public void refresh() {
        if (dataProvider != null) {
            if (dataProvider instanceof ListDataProvider) {
                ((ListDataProvider<T>)dataProvider).refresh();
            }
        }
    }

    /**
     * Sets the model together with a preview handler that decides which cell events change the
     * selection.
     */
    public void setSelectionModel(SelectionModel<T> selModel, CellPreviewEvent.Handler<T> selEventManager) {
        this.selModel = selModel;
        table.setSelectionModel(selModel, selEventManager);
    }

    public void setSingleSelectionModel() {
        setSingleSelectionModel(null);
    }
    
    /**
     * Each call builds a new model, so handlers added to an earlier model stay with that model;
     * keyboard selection is enabled so keys move the selection.
     */
    public void setSingleSelectionModel(SelectionChangeEvent.Handler selectionHandler) {
       selModel = new SingleSelectionModel<T>();
       if (selectionHandler != null) {
           selModel.addSelectionChangeHandler(selectionHandler);
       }
       table.setSelectionModel(selModel);
       table.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.ENABLED);
    }

    public void setMultiSelectionModel() {
        setMultiSelectionModel(null);
    }

    
    public void setMultiSelectionModel(SelectionChangeEvent.Handler selectionHandler) {
       selModel = new MultiSelectionModel<T>();
       if (selectionHandler != null) {
           selModel.addSelectionChangeHandler(selectionHandler);
       }
       table.setSelectionModel(selModel);
       table.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.ENABLED);
    }

    /**
     * A single model deselects its one object, a multi model clears all, and any other model type
     * is left untouched.
     */
    public void clearSelection() {
        if (selModel instanceof SingleSelectionModel) {
            @SuppressWarnings("unchecked")
            T selected = ((SingleSelectionModel<T>)selModel).getSelectedObject();
            if (selected != null) {
                ((SingleSelectionModel<T>)selModel).setSelected(selected, false);
            }
        } else if (selModel instanceof MultiSelectionModel) {
            ((MultiSelectionModel<T>)selModel).clear();
        }
    }
    
    /**
     * Ignored while no model is set, so call it after a selection-model setter.
     */
    public void addSelectionHandler(SelectionChangeEvent.Handler selectionHandler) {
        if (selModel != null) {
           selModel.addSelectionChangeHandler(selectionHandler);
        }
    }
    
    public void setSelectionModel(SelectionModel<T> selModel) {
        this.selModel = selModel;
        table.setSelectionModel(selModel);
    }

    /**
     * Reads the grid's model, which matches selModel when it was set through this widget.
     */
    public SelectionModel<T> getSelectionModel() {
       return (SelectionModel<T>) table.getSelectionModel();
    }

    /**
     * With a single model the list always holds exactly one entry, which is null when nothing is
     * selected, so use hasSelected to test for a selection. A multi model gives the selected set
     * in its iteration order.
     */
    public List<T> getSelected() {
        List<T> selList;
        if (selModel != null) {
            if (selModel instanceof SingleSelectionModel) {
                @SuppressWarnings("unchecked")
                SingleSelectionModel<T> sm = (SingleSelectionModel)selModel;
                selList = new ArrayList<T>();
                selList.add(sm.getSelectedObject());
            } else if (selModel instanceof MultiSelectionModel) {
                @SuppressWarnings("unchecked")
                MultiSelectionModel<T> sm = (MultiSelectionModel<T>)selModel;
                selList = new ArrayList<T>();
                selList.addAll(sm.getSelectedSet());
            } else {
                selList = new ArrayList<T>();
            }
        } else {
           selList = new ArrayList<T>();
        }
        return selList;
    }

    /**
     * No effect until a model is set.
     */
    public void setSelected(T element, boolean selected) {
        if (selModel != null) {
            selModel.setSelected(element, selected);
        }
    }

    /**
     * False for any model that is neither a single nor a multi selection model.
     */
    public boolean hasSelected() {
        boolean ret = false;
        if (selModel != null) {
            if (selModel instanceof SingleSelectionModel) {
                @SuppressWarnings("unchecked")
                SingleSelectionModel<T> sm = (SingleSelectionModel)selModel;
                ret = sm.getSelectedObject() != null;
            } else if (selModel instanceof MultiSelectionModel) {
                @SuppressWarnings("unchecked")
                MultiSelectionModel<T> sm = (MultiSelectionModel<T>)selModel;
                Set<T> selected = sm.getSelectedSet();
                ret = (selected != null) && !selected.isEmpty();
            }
        }
        return ret;
    }

    /**
     * These sizing methods act on the grid through its own setters.
     */
    public void setSize(String width, String height) {
       setWidth(width);
       setHeight(height);
    }
    
    public void setWidth(String width) {
       table.setWidth(width);
    }
    
    public void setHeight(String height) {
       table.setHeight(height);
    }

    /**
     * Forwards layout changes to the grid, which needs them to lay out its header and body after a
     * size change.
     */
    public void onResize() {
        table.onResize();
    }
      
    /**
     * Constructors set it from the column list; insertColumn and removeColumn read it back from
     * the grid.
     */
    public int getColumnCount() {
        return columnCount;
    }
    
    /**
     * column is a grid index, equal to the columnInfoList index.
     */
    public void setColumnWidth(int column, String width) {
 	   table.setColumnWidth(table.getColumn(column), width);
    }

    /**
     * Sets the width of the column from an approximate character count, converted to pixels.
     * @param column index of the column
     * @param width integer representing desired approximate column character width (not pixels)
     */
    public void setColumnWidth(int column, int width) {
    	// Wide columns use 5 pixels per character and narrow ones 7: 10 characters give "70.0px",
    	// 25 give "125.0px", and 20 give "100.0px" rather than 140.
    	double w = (double)width;
    	if (width >= 20) {
    		w = width *5.0;
    	} else {
    		w = width * 7.0 ;
    	}
        table.setColumnWidth(table.getColumn(column), w+"px");
     }
    
    public void setTableLayoutFixed(boolean isFixed) {
    	/* not needed with dataGrid */
    }

    public void setTableWidth(double value, Style.Unit unit) {
       table.setTableWidth(value, unit);
    }

    public void setMinimumTableWidth(double value, Style.Unit unit) {
       table.setMinimumTableWidth(value, unit);
    }
   

    /**
     * Empties the live list in place, so list sort handlers still point at it and the grid updates
     * from the provider.
     */
    public void clearRows() {
      if (dataProvider != null) {
          if (dataProvider instanceof ListDataProvider) {
            ((ListDataProvider<T>) dataProvider).getList().clear();
        }
      }
    }
    
    public void setRowCount(int numRows) {
      table.setRowCount(numRows);
    }

    public void setVisibleRange(int start, int length) {
      table.setVisibleRange(start, length);
    }

    public  int getRowCount() {
      return table.getRowCount();
    }

    /**
     * Returns null past the end of the list or for a non-list provider; row must not be negative.
     */
    public  T getRowData(int row) {
      T data = null;
      if (dataProvider != null) {
          if ((dataProvider instanceof ListDataProvider) && (((ListDataProvider<T>) dataProvider).getList().size() > row)) {
              data = ((ListDataProvider<T>)dataProvider).getList().get(row);
          }
      }
      return data;
    }
    
    /**
     * Only sets the header's sort flag; rows sort only through handlers installed by setupSorting,
     * and a list handler has no comparator for columns without one.
     */
    public void setSortable(boolean sortable) {
        for (int i=0; i<table.getColumnCount(); i++) {
            Column<T,?> col = table.getColumn(i);
            col.setSortable(sortable);
        }
    }
    
    /**
     * Indexes past the last column are ignored.
     */
    public void setSortable(int columnIdx, boolean sortable) {
        if (columnIdx < table.getColumnCount()) {
            Column<T,?> col = table.getColumn(columnIdx);
            col.setSortable(sortable);
        }
    }
    
    /**
     * Sets the default sort column. Only a column that has a comparator can be chosen.
     * The column is pushed onto the sort list only if a data provider is already set.
     * @param colIdx index of the column
     */
    public void setDefaultSortColumn(int colIdx){
        // colIdx is checked against the grid and then used on columnInfoList, relying on the two
        // staying aligned; it must not be negative. push puts the column first in the sort list,
        // and pushing a column that is already first flips its direction.
        if ( (colIdx < table.getColumnCount()) && (columnInfoList.get(colIdx).getComparator() != null) ) {
            defaultSortColumn = columnInfoList.get(colIdx).getColumn();
            if (dataProvider != null) {
                // No sort event is fired here, so list rows reorder only at the next setupSorting
                // call or a header click.
                table.getColumnSortList().push(defaultSortColumn);
            }
        }
    }

    /**
     * Returns the underlying DataGrid.
     */
    public DataGrid<T> getTable() {
        return table;
    }

    /**
     * Reads the role attribute of the grid's element.
     */
    public String getRole() {
        return Accessibility.getRole(table.getElement()); 
    }

    /**
     * Makes columns as small as possible while still fitting the longest column entry.
     * Columns with a user specified width keep that width.
     */

    public void setupColumnWidths(){
    	// Widths are counted in characters and turned into pixels by setColumnWidth(int, int). A
    	// sortable unsized column titled "Start<br>Time" measures 5 for "Start", gets 6 with the
    	// sort allowance, grows to any longer String value in the rows, and at 6 ends as "42.0px".
    	int maxWidth[] = new int[getColumnCount()];
        boolean fixedWidth[] = new boolean[getColumnCount()];
    	
        //Check to see which columns should be compressed (the column header is the first 'data' entry)...
        for (int col=0; col<getColumnCount(); col++) {
        	maxWidth[col] = 0;
        	// A positive integer width wins and is used as a character count, not em: width 25
        	// becomes "125.0px" here instead of the em width setupColumn applied.
        	if (columnInfoList.get(col).getWidthInt() > maxWidth[col]) {
        		maxWidth[col] = columnInfoList.get(col).getWidthInt();
        		fixedWidth[col] = true;
        	} else if (columnInfoList.get(col).getWidthStr() != null) {
                // Use user's sizing 
                maxWidth[col] = -1;
                fixedWidth[col] = true;
            } else {
        	   String title = columnInfoList.get(col).getTitle();
    		   // Each line of a multi-line title is measured after removing tags, and the longest
    		   // line counts.
    		   String[] lines = title.split("<br>");
        	   for (String line : lines) {
        		   line = line.replaceAll("\\<.*?>","");
        		   maxWidth[col] = line.length() > maxWidth[col] ? line.length() : maxWidth[col];
        	   }
        	   fixedWidth[col] = false;
            }

        	// Allow one extra character for sortable columns
        	if (columnInfoList.get(col).getColumn().isSortable() && (fixedWidth[col] == false)) {
        		maxWidth[col]++;
        	}
        }   	

        // Optimize columns based on max column entry size
        if (dataProvider != null) {
            if (dataProvider instanceof ListDataProvider) {
                // Rows are limited by both the grid's row count and the list size.
                for (int row=0; (row<getRowCount()) && (row<((ListDataProvider<T>) dataProvider).getList().size()); row++) {
                    T rowData = ((ListDataProvider<T>) dataProvider).getList().get(row);
                    for (int col=0; col<getColumnCount(); col++) {
                        if (fixedWidth[col] == false) {
                        	Object cellData;
                        	Column<T,?> column = table.getColumn(col);
                        	
                        	if (column.getCell() instanceof TextCell) {
                        		cellData = column.getValue(rowData);
                        	} else if (column.getCell() instanceof CompositeCell) {
                        		cellData = column.getValue(rowData);
                        	} else {
                        		cellData = column.getValue(rowData);
                        	}
                    
                    	    // Only plain String values are measured; numbers, dates and other
                    	    // values leave the width taken from the title.
                    	    if ((cellData instanceof String) && !(cellData instanceof SafeHtml)) {
                    		    String dataStr = new String(cellData.toString());
                                int dataLen = dataStr.length();
                                if (dataLen > maxWidth[col]) {
                                    maxWidth[col] = dataLen;
                                }
                    	    }
                        }
                    }
                }
            }
        }
        
        // Unsized columns and positive integer widths go through the pixel conversion, while
        // string widths are reapplied unchanged.
        for (int col=0; col<getColumnCount(); col++) {
    	   if (fixedWidth[col] == false) {
               setColumnWidth(col, maxWidth[col]);
    	   } else if (columnInfoList.get(col).getWidthStr() != null) {
               String w = columnInfoList.get(col).getWidthStr();
               setColumnWidth(col, w); 
           } else {
        	   setColumnWidth(col, maxWidth[col]);
    	   }
        }
    }

    /**
     * Sets up the widths of the columns the user did not specify widths for.
     * Must be called AFTER setTableData().
     */

    public void setupColumnUnspecifiedWidths(){
        // Does nothing before list data is set, since the widths come from the rows.
        if (dataProvider != null) {
            if (dataProvider instanceof ListDataProvider) {
                int maxWidth[] = new int[getColumnCount()];
                boolean adjustWidth[] = new boolean[getColumnCount()];
        	
                //Check to see which columns should be compressed (the column header is the first 'data' entry)...
                for (int col=0; col<getColumnCount(); col++) {
            	    // Unlike setupColumnWidths, the title is measured whole, markup characters
            	    // included, and the only sort allowance is the zh_CN weight.
            	    if (columnInfoList.get(col).hasSpecifiedWidth() == false) {
                        String locale = LocaleInfo.getCurrentLocale().getLocaleName();
                        double weight = 1.0;
                        if (locale.equals("zh_CN")) {
                            // Scale the title length up for Chinese characters
                            if (columnInfoList.get(col).getColumn().isSortable()) {
                                weight = 2.7;
                            } else {
                                weight = 1.6;
                            }
                        }
            	        // For zh_CN, a 4-character sortable title gives (int)(4 * 2.7) = 10 and a
            	        // non-sortable one (int)(4 * 1.6) = 6; in other locales it stays 4.
            	        maxWidth[col] = (int) (columnInfoList.get(col).getTitle().length() * weight);
            	        adjustWidth[col] = true;
            	    } else {
            		    adjustWidth[col] = false;
            	    }
                }   	
                // Calculate the maximum width required to display the longest data element found in the rows
                for (int row=0; (row<getRowCount()) && (row<((ListDataProvider<T>) dataProvider).getList().size()); row++) {
                    T rowData = ((ListDataProvider<T>) dataProvider).getList().get(row);
                    for (int col=0; col<getColumnCount(); col++) {
                        if (adjustWidth[col]) {
                        	Object cellData;
                        	Column<T,?> column = table.getColumn(col);
                        	
                        	if (column.getCell() instanceof TextCell) {
                        		cellData = column.getValue(rowData);
                        	} else if (column.getCell() instanceof CompositeCell) {
                        		cellData = column.getValue(rowData);
                        	} else {
                        		cellData = column.getValue(rowData);
                        	}
                    
                        	// Same rule as setupColumnWidths: only String values can widen the
                        	// column.
                        	if ((cellData instanceof String) && !(cellData instanceof SafeHtml)) {
                                String dataStr = new String(cellData.toString());
                                int dataLen = dataStr.length();
                                if (dataLen > maxWidth[col]) {
                                    maxWidth[col] = dataLen;
                                }
                        	}
                        }
                    }
                }
        
                // Columns with a width of their own keep what setupColumn applied.
                for (int col=0; col<getColumnCount(); col++) {
                    if (adjustWidth[col]) {
                        setColumnWidth(col, maxWidth[col]);
                    }
                }
            }
        }
    }
    
    /**
     * Tab index and focus act on the grid, which handles the keyboard selection the selection
     * setters enable.
     */
    public void setTabIndex(int index) {
       table.setTabIndex(index);
    }

    public void setFocus(boolean focused) {
       table.setFocus(focused);
    }
}
