/*
 * Wraps a GXT Grid as a composite that shows a list of plain data objects, with one column per
 * ColInfo description. The constructors store the column descriptions (an array or a list) and an
 * optional key provider, then call setup. setup turns each ColInfo into a ColumnConfig, picks a
 * store key, builds the ListStore, ColumnModel and Grid, and installs either a checkbox
 * multi-selection model or a single-selection model that handles the space key. Columns without a
 * width are sized evenly once the widget is attached. The remaining methods pass data, selection,
 * sorting and view settings through to the store, grid and selection model.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.cell.client.AbstractCell;
import com.google.gwt.cell.client.Cell;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NativeEvent;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.Timer;
import com.sencha.gxt.core.client.IdentityValueProvider;
import com.sencha.gxt.core.client.Style;
import com.sencha.gxt.core.client.ValueProvider;
import com.sencha.gxt.data.shared.ListStore;
import com.sencha.gxt.data.shared.ModelKeyProvider;
import com.sencha.gxt.data.shared.SortDir;
import com.sencha.gxt.data.shared.Store;
import com.sencha.gxt.widget.core.client.Composite;
import com.sencha.gxt.widget.core.client.event.HeaderClickEvent;
import com.sencha.gxt.widget.core.client.event.HeaderContextMenuEvent;
import com.sencha.gxt.widget.core.client.event.RefreshEvent;
import com.sencha.gxt.widget.core.client.event.ShowContextMenuEvent;
import com.sencha.gxt.widget.core.client.event.XEvent;
import com.sencha.gxt.widget.core.client.grid.CheckBoxSelectionModel;
import com.sencha.gxt.widget.core.client.grid.ColumnConfig;
import com.sencha.gxt.widget.core.client.grid.ColumnHeader;
import com.sencha.gxt.widget.core.client.grid.ColumnModel;
import com.sencha.gxt.widget.core.client.grid.Grid;
import com.sencha.gxt.widget.core.client.grid.GridSelectionModel;
import com.sencha.gxt.widget.core.client.menu.Menu;
import com.sencha.gxt.widget.core.client.selection.SelectionChangedEvent;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * A Grid wrapper for a Java Data class (pojo). Supports column comparators,
 * data sorting, single/multi row selection and an optional checkbox
 * selection column.
 *
 * @param <T>
 *            Java Data Class (Pojo) to be encapsulated in grid. Used to hold
 *            values in a listStore.
 */
public class DataGridTableWidgetSencha<T> extends Composite {
	/**
	 * Required Elements
	 */
	protected Grid<T> dataTable;
	/**
	 * Filled in setup in display order. When the checkbox column is used, its config sits at index
	 * 0 and every ColInfo column is shifted by one.
	 */
	protected List<ColumnConfig<T, ?>> columnConfigs;

	/**
	 * Holds a header title for the ColInfo constructor that takes a HeaderTitle. That constructor
	 * reads the title once, so calling setTitle afterwards does not change an existing column.
	 */
	public static class HeaderTitle {
		String hTitle;

		public void setTitle(String title) {
			hTitle = title;

		}

		public String getTitle() {
			return hTitle;
		}
	}
	/**
	 * NonHideable makes createColumnConfig call setHideable(false). KeyProvider marks the column
	 * whose value becomes the store key in setup; only the first flagged column is used.
	 */
	public enum ColumnOption {NonHideable, KeyProvider}

	/**
	 * Describes one grid column. The short constructors fill in NO_COL_SIZE and nulls, then
	 * delegate to the full constructors, which assign every field.
	 */
	public static class ColInfo<T> {
		/**
		 * Marks an unspecified width. createColumnConfig gives such a column 100 as a placeholder
		 * and flags the grid for even sizing.
		 */
		public static final int NO_COL_SIZE = -1;

		public SafeHtml title;
		public ValueProvider<T, ?> valueProvider;
		public int colWidth = NO_COL_SIZE;
		public Cell<?> renderer;
		public Comparator<?> comparator;
		public ColumnOption[] options = null;

		public ColInfo(String title, ValueProvider<T, ?> valueProvider) {
			this(title, valueProvider, NO_COL_SIZE, null, null,
					null);
		}

		public ColInfo(String title, ValueProvider<T, ?> valueProvider, int colWidth) {
			this(title, valueProvider, colWidth, null, null,
					null);
		}

		public ColInfo(String title, ValueProvider<T, ?> valueProvider, int colWidth,
					   ColumnOption[] options) {
			this(title, valueProvider, colWidth, options, null, null);
		}
		public ColInfo(String title, ValueProvider<T, ?> valueProvider, int colWidth,
					   AbstractCell<?> renderer) {
			this(title, valueProvider, colWidth, null, renderer, null);

		}

		public ColInfo(String title, ValueProvider<T, ?> valueProvider, int colWidth,
					   ColumnOption[] options, AbstractCell<?> renderer) {
			this(title, valueProvider, colWidth, options, renderer, null);
		}

		public ColInfo(String title, ValueProvider<T, ?> valueProvider, int colWidth, Comparator<?> comparator) {
			this(title, valueProvider, colWidth, null, null, comparator);
		}

		public ColInfo(String title, ValueProvider<T, ?> valueProvider, Comparator<?> comparator) {
			this(title, valueProvider, NO_COL_SIZE, null, null, comparator);
		}

		public ColInfo(ValueProvider<T, ?> valueProvider, Comparator<?> comparator, HeaderTitle headerTitle) {
			this(valueProvider, NO_COL_SIZE, null, null, comparator, headerTitle);
		}

		public ColInfo(String title, ValueProvider<T, ?> valueProvider, int colWidth,
					   ColumnOption[] options, Comparator<?> comparator) {
			this(title, valueProvider, colWidth, options, null, comparator);
		}
		public ColInfo(String title, ValueProvider<T, ?> valueProvider, ColumnOption[] options, Comparator<?> comparator) {
			this(title, valueProvider, NO_COL_SIZE, options, null, comparator);
		}

		public ColInfo(String title, ValueProvider<T, ?> valueProvider, int colWidth,
					   AbstractCell<?> renderer, Comparator<?> comparator) {
			this(title, valueProvider, colWidth, null, renderer, comparator);

		}
		public ColInfo(String title, ValueProvider<T, ?> valueProvider,
					   AbstractCell<?> renderer, Comparator<?> comparator) {
			// Delegates to the (title, valueProvider, colWidth, renderer, comparator) constructor,
			// with no options.
			this(title, valueProvider, NO_COL_SIZE,  renderer, comparator);

		}
		public ColInfo(String title, ValueProvider<T, ?> valueProvider, int colWidth,
					   ColumnOption[] options, AbstractCell<?> renderer, Comparator<?> comparator) {
			// fromSafeConstant inserts the title string into the header as HTML without escaping
			// it.
			this.title = SafeHtmlUtils.fromSafeConstant(title);
			this.valueProvider = valueProvider;
			this.colWidth = colWidth;
			this.renderer = renderer;
			this.comparator = comparator;
			this.options = options;
		}

		public ColInfo(ValueProvider<T, ?> valueProvider, int colWidth,
					   ColumnOption[] options, AbstractCell<?> renderer,
					   Comparator<?> comparator, HeaderTitle headerTitle) {
			// Reads the title once from headerTitle; a null headerTitle throws here.
			this.title = SafeHtmlUtils.fromSafeConstant(headerTitle.getTitle());
			this.valueProvider = valueProvider;
			this.colWidth = colWidth;
			this.renderer = renderer;
			this.comparator = comparator;
			this.options = options;
		}

		public ColInfo(SafeHtml title, ValueProvider<T, ?> valueProvider, int colWidth,
					   ColumnOption[] options, AbstractCell<?> renderer, Comparator<?> comparator) {
			this.title = title;
			this.valueProvider = valueProvider;
			this.colWidth = colWidth;
			this.renderer = renderer;
			this.comparator = comparator;
			this.options = options;

		}

		/**
		 * The constructors that take a GWT cell-view Column adapt it into a ValueProvider, so the
		 * column is rendered with the grid's default cell.
		 */
		public ColInfo(String title, int colWidth, final Column<T, ?> gwtColumn) {
			this(title, colWidth, gwtColumn, null, null);
		}

		public ColInfo(String title, int colWidth, final Column<T, ?> gwtColumn, ColumnOption[] options) {
			this(title, colWidth, gwtColumn, null, options);
		}
		public ColInfo(String title, int colWidth, final Column<T, ?> gwtColumn, Comparator<T> comparator) {
			this(title, colWidth, gwtColumn, comparator, null);
		}

		public ColInfo(String title, Column<T, ?> gwtColumn, Comparator<T> comparator) {
			this(title, NO_COL_SIZE, gwtColumn, comparator, null);
		}


			public ColInfo(String title, final Column<T, ?> gwtColumn) {
			this(title, NO_COL_SIZE, gwtColumn, null, null);
		}

		/**
		 * columnWidthString is not read, so the width stays NO_COL_SIZE and the column takes part
		 * in the even split.
		 */
		public ColInfo(String title, String columnWidthString, final Column<T, ?> gwtColumn, Comparator<T> comparator) {
			this(title, NO_COL_SIZE, gwtColumn, comparator, null);

		}
		public ColInfo(String title, String columnWidthString, final Column<T, ?> gwtColumn) {
			this(title, NO_COL_SIZE, gwtColumn, null, null);

		}
		/**
		 * Wraps gwtColumn in a read-only ValueProvider. getValue forwards to the Column, setValue
		 * does nothing, and getPath returns an empty string. The renderer stays null.
		 */
		public ColInfo(String title, int colWidth, final Column<T, ?> gwtColumn, Comparator<T> comparator, ColumnOption[] options) {
			this.title = SafeHtmlUtils.fromSafeConstant(title);
			this.valueProvider = new ValueProvider<T, Object>() {
				public Object getValue(T object) {
					return gwtColumn.getValue(object);
				}

				public void setValue(T object, Object value) {
					return;
				}

				public String getPath() { return ""; }
			};
			this.colWidth = colWidth;
			this.renderer = null;
			this.comparator = comparator;
			this.options = options;

		}

		public ColInfo(String title, ValueProvider<T, ?> valueProvider, AbstractCell<?> renderer) {
			// Resolves to the (title, valueProvider, colWidth, renderer, comparator) constructor,
			// with no comparator.
			this(title, valueProvider, NO_COL_SIZE, renderer, null);

		}
		public Comparator<?> getComparator() { return comparator; }

		public SafeHtml getTitle() { return title; }
		public String getTitleStr() { return title.asString(); }

		/**
		 * Scans options linearly. A null options array returns false.
		 */
		public boolean isKeyProvider() {
			boolean flag = false;
			if(options != null) {
				for(ColumnOption o: options) {
					if(o.equals(ColumnOption.KeyProvider)) {
						flag = true;
						break;
					}
				}
			}
			return flag;
		}
		public boolean isNonHideable(){
			boolean flag = false;
			if(options != null) {
				for(ColumnOption o: options) {
					if(o.equals(ColumnOption.NonHideable)) {
						flag = true;
						break;
					}
				}
			}
			return flag;
		}
	}

	/**
	 * Replaces the grid selection model's key handling with space-bar handling only. The override
	 * does not call the superclass, so other keys are not processed here. Keys whose target is an
	 * element the view does not treat as selectable are ignored.
	 */
	protected class PageUpDownSelectionModel<T> extends GridSelectionModel<T> {

		protected void onKeyPress(NativeEvent ne) {

			if (Element.is(ne.getEventTarget())
					&& !grid.getView().isSelectableTarget(Element.as(ne.getEventTarget()))) {
				return;
			}
			XEvent e = ne.cast();

			// space toggles selection of the focused row
			if (e.getKeyCode() == 32) {
				if (getLastFocused() != null) {
					// Shift+space with an earlier selection selects the range between the rows.
					// For example, with lastSelected at index 2 and the focused row at 5, it
					// focuses row 5 and selects 2 through 5. Ctrl or Meta keeps the existing
					// selection.
					if (e.getShiftKey() && lastSelected != null) {
						int last = listStore.indexOf(lastSelected);
						int i = listStore.indexOf(getLastFocused());
						grid.getView().focusCell(i, 0, false);
						select(last, i, e.getCtrlOrMetaKey());
					} else if (isSelected(getLastFocused())) {
						deselect(getLastFocused());
					} else {
						grid.getView()
								.focusCell(listStore.indexOf(getLastFocused()), 0,
										false);
						// Otherwise it focuses the row and selects it, keeping the rows already
						// selected.
						select(getLastFocused(), true);
					}
				}
			}
		}
	}

	/**
	 * Created in setup only when still null, keyed by keyProvider. Every data method below goes
	 * through this store.
	 */
	protected ListStore<T> listStore = null; // data list wrapper
	protected ColumnModel<T> columnModel;
	/**
	 * When set before setup (by the two-argument constructor), it takes priority over
	 * column-derived and hash-based keys.
	 */
	protected ModelKeyProvider<T> keyProvider = null;
	protected GridSelectionModel<T> selectionModel;
	protected Comparator<T> initialSort;
	/**
	 * Only one of columns and columnsList is set by a constructor. setup and setupEvenColumnSizes
	 * read columnsList whenever it is non-null.
	 */
	protected ColInfo<T>[] columns; // column info objects from initialization
	protected List<ColInfo<T>> columnsList = null; // or alternate column info from alt contructor
	/**
	 * Set by createColumnConfig as soon as any ColInfo has NO_COL_SIZE. It decides whether setup
	 * requests even sizing.
	 */
	protected boolean unspecifiedColWidths = false;  // if columns have unspecified width even/divide extra space
	protected IdentityValueProvider<T> checkboxProvider;
	protected CheckBoxSelectionModel<T> checkboxSelectionModel;
	/**
	 * Decides whether setupEvenColumnSizes shifts column indices by one for the checkbox column.
	 */
	private boolean useCheckboxColumn;
	/**
	 * Holds the registration returned when mainPreviewHandler is added as a global native event
	 * preview handler in setup.
	 */
	private Object handlerReg;
	private ControlledMouseClickPreviewHandler mainPreviewHandler;
	/**
	 * These fields are static, so all instances share them. menu holds the most recent header
	 * context menu shown by any grid.
	 */
	static Menu menu;
	static Menu subMenu;

	/**
	 * *****************************************************************
	 * DataGridWidget Widget Methods:
	 */

	/**
	 * Constructor using an array containing column info bundles
	 * derived from type T
	 *
	 * @param columns
	 *            column info bundles containing all necessary data for
	 *            DataGrid columnModel
	 */
	public DataGridTableWidgetSencha(ColInfo<T>[] columns) {
		this.columns = columns;
		setup();
	}

	public DataGridTableWidgetSencha(boolean useCheckboxColumn, ColInfo<T>[] columns) {
		this.columns = columns;
		// The flag passed here decides between the checkbox multi-selection model and the
		// single-selection PageUpDownSelectionModel.
		setup(useCheckboxColumn);
	}

	/**
	 * Constructor using an array containing column info bundles
	 * derived from type T
	 *
	 * @param columns
	 *            column info bundles containing all necessary data for
	 *            DataGrid columnModel
	 * @param keyProvider
	 *            key provider for the list store
	 */

	public DataGridTableWidgetSencha(ColInfo<T>[] columns, ModelKeyProvider<T> keyProvider) {
		this.columns = columns;
		// The key provider must be assigned before setup runs, because setup builds the store from
		// it.
		this.keyProvider = keyProvider;
		setup();
	}
	/**
	 * Constructor using column info bundles encapsulated in a List<br>
	 * Note: in using this alternate constructor the column info objects are assumed to
	 * define all data necessary for DataGrid columnModel
	 * @param columns
	 */
	public DataGridTableWidgetSencha(List<ColInfo<T>> columns) {
		// Uses no checkbox column.
		this(false, columns);
	}

	public DataGridTableWidgetSencha(boolean useCheckboxColumn, List<ColInfo<T>> columns) {
		columnsList = columns;
		setup(useCheckboxColumn);
	}

	protected void setup() {
		setup(false);
	}

	/**
	 * Order matters here. Column configs must exist before the ColumnModel is built, the store and
	 * model must exist before the Grid, the grid must exist before a selection model is set, and
	 * initWidget must run before the attach-dependent sizing.
	 */
	protected void setup(boolean useCheckboxColumn) {
		this.useCheckboxColumn = useCheckboxColumn;
		columnConfigs = new ArrayList<ColumnConfig<T, ?>>();
		// The checkbox column is fixed, unsortable and has no menu. Its selection model allows
		// several rows.
		if (useCheckboxColumn) {
			checkboxProvider = new IdentityValueProvider<T>();
			checkboxSelectionModel = new CheckBoxSelectionModel<T>(
					checkboxProvider);
			checkboxSelectionModel.getColumn().setFixed(true);
			checkboxSelectionModel.getColumn().setMenuDisabled(true);
			checkboxSelectionModel.getColumn().setSortable(false);
			checkboxSelectionModel.getColumn().setGroupable(false);

			checkboxSelectionModel.setSelectionMode(Style.SelectionMode.MULTI);
			// columnConfigs is empty at this point, so the checkbox column becomes column 0.
			columnConfigs.add(0, checkboxSelectionModel.getColumn());
		}
		if (columnsList != null) {
			for (ColInfo<T> ci : columnsList) {
				columnConfigs.add(createColumnConfig(ci));
			}
		} else {
			for (ColInfo<T> ci : columns) {
				columnConfigs.add(createColumnConfig(ci));
			}
		}

		if (listStore == null) {
			// The store key is chosen in this order: an explicit provider, then the first column
			// flagged KeyProvider (its value's toString), then the item's hashCode.
			if(keyProvider == null) {
				if(columnsList != null) {
					for(ColInfo<T> ci: columnsList) {
						if(ci.isKeyProvider()) {
							final ValueProvider<T, ?> vp = ci.valueProvider;
							keyProvider = new ModelKeyProvider<T>() {
								public String getKey(T item) {
									// A null value in the key column throws NullPointerException
									// here.
									return vp.getValue(item).toString();
								}
							};
							break;
						}
					}
				}
				else {
					for(ColInfo<T> ci: columns) {
						if(ci.isKeyProvider()) {
							final ValueProvider<T, ?> vp = ci.valueProvider;
							keyProvider = new ModelKeyProvider<T>() {
								public String getKey(T item) {
									return vp.getValue(item).toString();
								}
							};
							break;
						}
					}
				}
				if(keyProvider == null) {
					keyProvider = new ModelKeyProvider<T>() {
						public String getKey(T item) {
							// As a fallback, items with equal hash codes get the same key string.
							return String.valueOf(item.hashCode());
						}
					};
				}
			}
			assert keyProvider != null;
			listStore = new ListStore<T>(keyProvider);
		}

		columnModel = new ColumnModel<T>(columnConfigs);
		dataTable = new Grid<T>(listStore, columnModel);

		if (useCheckboxColumn) {
			dataTable.setSelectionModel(checkboxSelectionModel);
			// Sets multi mode again after the model is attached to the grid.
			checkboxSelectionModel.setSelectionMode(Style.SelectionMode.MULTI);
		} else {
			dataTable.setSelectionModel(new PageUpDownSelectionModel<T>());
			// Non-checkbox grids start in single-selection mode. setMultiSelectionModel can change
			// this later.
			setSingleSelectionModel();
		}

		// The grid becomes this composite's widget. isAttached and addAttachHandler in
		// setEvenColumnSizes then refer to the composite.
		initWidget(dataTable);

		/**
		 * If any column widths are unspecified, divide the remaining
		 * space evenly among those columns
		 */
		if (unspecifiedColWidths)
			setEvenColumnSizes();
		// Force-fit is on by default. setForceFit can turn it off.
		dataTable.getView().setForceFit(true);    //Default forcefit
		dataTable.addShowContextMenuHandler(new ShowContextMenuEvent.ShowContextMenuHandler() {
			@Override
			public void onShowContextMenu(ShowContextMenuEvent event) {
				System.out.println("menu context");
			}
		});
		dataTable.addHeaderContextMenuHandler(new HeaderContextMenuEvent.HeaderContextMenuHandler() {
			@Override
			public void onHeaderContextMenu(HeaderContextMenuEvent event) {

					// Keeps the header's context menu in the shared static field, so later code
					// can reach the last menu shown.
					menu = event.getMenu();
			}
		});
		// updateSortIcon with index -1 names no column, so after a header click no header shows a
		// sort icon. The refresh handler below does the same after every refresh.
		dataTable.addHeaderClickHandler(new HeaderClickEvent.HeaderClickHandler() {
			@Override
			public void onHeaderClick(HeaderClickEvent event) {
				ColumnHeader<T> header = dataTable.getView().getHeader();
				if (header != null)
					header.updateSortIcon(-1, SortDir.ASC);
			}
		});
		mainPreviewHandler = new ControlledMouseClickPreviewHandler();
		// The handler is added globally through Event, not on the grid, so it previews native
		// events for the whole page.
		handlerReg = Event.addNativePreviewHandler(mainPreviewHandler);
		dataTable.addRefreshHandler(new RefreshEvent.RefreshHandler() {
			@Override
			public void onRefresh(RefreshEvent event) {
				ColumnHeader<T> header = dataTable.getView().getHeader();
				if (header != null)
					header.updateSortIcon(-1, SortDir.ASC);
			}
		});
		if (dataTable.getView() != null && dataTable.getView().getHeader() != null) {
		}
	}

	/**
	 * Clears the header sort icon in the same way as the header-click handler. It reads the header
	 * without a null check.
	 */
	public void headerRefresh () {
		dataTable.getView().getHeader().updateSortIcon(-1, SortDir.ASC);
	}
	/**
	 * Used by constructor to create CTV ColumnConfig from variable incoming ColInfo
	 * parameters from a single column specification
	 *
	 * @param ci
	 *            ColInfo derived from type T
	 * @returns single CTV column config
	 */
	private ColumnConfig<T, ?> createColumnConfig(ColInfo<T> ci) {
		ColumnConfig<T, ?> cc = new ColumnConfig(ci.valueProvider, ci.colWidth != ColInfo.NO_COL_SIZE ? ci.colWidth: 100, ci.title);
		if (ci.renderer != null) {
			Cell renderer = ci.renderer;
			cc.setCell(renderer);
		}
		if (ci.comparator != null) {
			// The comparator is applied as given. It must accept the column's value type, because
			// the cast drops the type check.
			cc.setComparator((Comparator) ci.comparator);
		}
		if (ci.options != null) {
			for(ColumnOption o: ci.options) {
				if(o.equals(ColumnOption.NonHideable)) cc.setHideable(false);
			}
		}
		// Once true, the flag stays true. Example: widths 120, NO_COL_SIZE, 80 set it on the
		// second column.
		unspecifiedColWidths = unspecifiedColWidths || ci.colWidth == ColInfo.NO_COL_SIZE;
		return cc;
	}

	/**
	 * Used by constructor to setup even sizing in post construction
	 * proccessing.  Called if any columns are detected with no specified
	 * widths.  Ensures post DOM placement settings proceed
	 */
	HandlerRegistration attachRegistration = null;
	/**
	 * If the widget is attached, sizes at once. Otherwise, on the first attach or detach event, it
	 * schedules sizing 150 ms later, so the grid has been laid out and getOffsetWidth reports a
	 * width. It then removes the handler so sizing runs only once.
	 */
	public void setEvenColumnSizes() {
		if(isAttached()) setupEvenColumnSizes();
		else attachRegistration = addAttachHandler(new AttachEvent.Handler() {
			public void onAttachOrDetach(AttachEvent event) {
				Timer timer = new Timer() {
					public void run() {
						setupEvenColumnSizes();
					}
				};
				timer.schedule(150);
				attachRegistration.removeHandler();
			}
		});
	}

	/**
	 * The string sizes go through the setWidth and setHeight overrides below, which size the inner
	 * grid rather than the composite.
	 */
	public void setSize(String width, String height) {
		this.setWidth(width);
		this.setHeight(height);
	}

	public void setSize(int width, int height) {   // TODO: FIgure out what to do here
		dataTable.setWidth(width);
		dataTable.setHeight(height);
	}
	public void setWidth(String width) {
		dataTable.setWidth(width);
	}
	public void setHeight(String ht) {
		dataTable.setHeight(ht);
	}
	/**
	 * Divides the table width left over after fixed-width columns evenly among the unsized
	 * columns. Example: a width of 600 with columns of 100, NO_COL_SIZE and NO_COL_SIZE leaves
	 * 500, so each unsized column gets 250.
	 */
	private void setupEvenColumnSizes() {
		int tableWidth = dataTable.getOffsetWidth();
		List<Integer> unsizedColumns = new ArrayList<Integer>();
		int sizedColumnsTotal = 0;
		if (columnsList != null) {
			for (int i = 0; i < columnsList.size(); i++) {
				if (columnsList.get(i).colWidth == ColInfo.NO_COL_SIZE) {
					unsizedColumns.add(i);
				} else
					sizedColumnsTotal += columnsList.get(i).colWidth;
			}
		} else {
			for (int i = 0; i < columns.length; i++) {
				if (columns[i].colWidth == ColInfo.NO_COL_SIZE)
					unsizedColumns.add(i);
				else
					sizedColumnsTotal += columns[i].colWidth;
			}
		}
		int unsizedWidth = tableWidth - sizedColumnsTotal;
		int calcColWidth = -1;
		if (unsizedColumns.size() > 0) {
			// Integer division drops any remainder, for example 500 / 3 gives 166.
			calcColWidth = unsizedWidth / unsizedColumns.size();
			for (Integer colNum : unsizedColumns) {
				// colNum is the ColInfo index; the checkbox column, when used, shifts it by one in the model.
				columnModel.getColumn(useCheckboxColumn ? colNum + 1 : colNum).setWidth(calcColWidth);
			}
		}
		// With a checkbox column, column 0 becomes 25 and column 1 becomes 2 × calcColWidth − 2,
		// for example 250 gives 498. When no column was unsized, calcColWidth stays −1, the result
		// is −4, and this block is skipped.
		if (useCheckboxColumn) {
			int colWidth = calcColWidth + (calcColWidth - 2);
			if(colWidth > 0) {
				columnModel.getColumn(0).setWidth(25);
				columnModel.getColumn(1).setWidth(colWidth);
			}
		}
		// Re-renders the view, including the header, so the new widths take effect.
		dataTable.getView().refresh(true);

	}

	/**
	 * Get all selected data objects of type T.
	 */
	public List<T> getSelected() {
		// getSelected and getSelectedItems return the same selection model result.
		return dataTable.getSelectionModel().getSelectedItems();
	}

	public List<T> getSelectedItems() {
		return dataTable.getSelectionModel().getSelectedItems();
	}

	public T getSelectedItem() {
		// With several rows selected, this returns the single item the selection model reports.
		return dataTable.getSelectionModel().getSelectedItem();
	}

	public boolean hasSelected() {
		return dataTable.getSelectionModel().getSelectedItems().size() > 0;
	}

	public void clearSelection() {
		dataTable.getSelectionModel().deselectAll();
	}
	public void clearSelection(List<T> items) {
		dataTable.getSelectionModel().deselect(items);
	}
	public void clearSelection(T item) {
		dataTable.getSelectionModel().deselect(item);
	}

	/**
	 * select is called with keepExisting false, so selecting an element replaces the current
	 * selection.
	 */
	public void setSelected(T element, boolean selected) {
		if (selected)
			dataTable.getSelectionModel().select(element, false);
		else
			dataTable.getSelectionModel().deselect(element);
	}
	public void select(T element) {
		setSelected(element, true);
	}
	public void unselect(T element) {
		setSelected(element, false);
	}
	public void setTableData(Set<T> data) {
		// The row order follows the set's iteration order.
		setTableData(new ArrayList<T>(data));
	}
	public void setTableData(List<T> data) {
		// Replaces all rows. Nothing happens while the store is null.
		if (listStore != null)
			listStore.replaceAll(data);
	}
	public void setTableData(T[] dataArray) {
		List<T> dataList = new ArrayList<T>();
		for(T d: dataArray) {
			dataList.add(d);
		}
		setTableData(dataList);
	}

	public void setEmptyData() {
		if (listStore != null)
			listStore.clear();
	}
	/**
	 * Unlike getTableData, this reads the store without a null check.
	 */
	public List<T> getAllData() {
		return listStore.getAll();
	}

	public void replaceAllData(List<T> newData) {
		listStore.replaceAll(newData);
	}

	public void clearRows() {
		if (listStore != null) listStore.clear();
	}

	public boolean isEmpty() {
		return listStore.size() == 0;
	}

	public int getRowCount() {
		return listStore.size();
	}

	public T getRowData(int index) {
		return listStore.get(index);
	}

	public void addTableData(T newData) {
		listStore.add(newData);
	}
	public void addTableData(List<T> newData) {
		listStore.addAll(newData);
	}

	public void removeTableData(T data) {
		listStore.remove(data);
	}

	/**
	 * Returns the store's getAll result. When there is no store, it returns a new empty list.
	 */
	public List<T> getTableData() {
		List<T> data = null;
		if (listStore != null) data = listStore.getAll();
		else data = new ArrayList<T>();
		return data;
	}

	/**
	 * Always copies the rows into a new ArrayList, so changing the returned list does not change
	 * the store.
	 */
	public List<T> getTableDataAsList() {
		List<T> pureDataList = new ArrayList<T>();
		if (listStore != null) {
			for(T d: listStore.getAll()) pureDataList.add(d);
		} else pureDataList = new ArrayList<T>();
		return pureDataList;
	}

	/**
	 * Re-renders the whole view. When the checkbox model reports select-all as checked, it sets it
	 * checked again after the re-render.
	 */
	public void refresh() {
		// TODO: Is there anything more Refresh should do here?
		dataTable.getView().refresh(true);
		if (checkboxSelectionModel != null && checkboxSelectionModel.isSelectAllChecked()) {
			checkboxSelectionModel.setSelectAllChecked(true);
		}

	}

	public void setSingleSelectionModel() {
		dataTable.getSelectionModel().setSelectionMode(Style.SelectionMode.SINGLE);
	}

	public void setMultiSelectionModel() {
		dataTable.getSelectionModel().setSelectionMode(Style.SelectionMode.MULTI);
	}

	/**
	 * Switches to single mode, then registers the handler. The returned registration removes only
	 * that handler.
	 */
	public HandlerRegistration setSingleSelectionModel(SelectionHandler<T> selectionHandler) {
		setSingleSelectionModel();
		return dataTable.getSelectionModel().addSelectionHandler(selectionHandler);
	}

	public HandlerRegistration addSelectionHandler(SelectionHandler<T> selectionHandler) {
		return dataTable.getSelectionModel().addSelectionHandler(selectionHandler);
	}

	public HandlerRegistration addSelectionChangedHandler(SelectionChangedEvent.SelectionChangedHandler<T> selectionChangedHandler) {
		return dataTable.getSelectionModel().addSelectionChangedHandler(selectionChangedHandler);
	}


	public HandlerRegistration setMultiSelectionModel(SelectionHandler<T> selectionHandler) {
		setMultiSelectionModel();
		return dataTable.getSelectionModel().addSelectionHandler(selectionHandler);
	}

	public int getColumnCount() {
		return dataTable.getColumnModel().getColumnCount();
	}
	// TODO: fix this
	public void setupColumnWidths() {
	}

	/**
	 * Sets the model width of column colNum to 25, then re-renders through refresh.
	 */
	public void setColumnWidth(int colNum, String widthString) {
		dataTable.getColumnModel().setColumnWidth(colNum, 25);
		this.refresh();
	}

	public void setAutoFill(boolean autoFill){
		dataTable.getView().setAutoFill(autoFill);
	}

	public void setForceFit(boolean forceFit){
		dataTable.getView().setForceFit(forceFit);
	}
	public void setStripeRows(boolean stripped) {
		dataTable.getView().setStripeRows(stripped);
	}

	public void setColumnReordering(boolean allowReorder) {
		dataTable.setColumnReordering(allowReorder);
	}

	public void setColumnResize(boolean allowResize) {
		dataTable.setColumnResize(allowResize);
	}

	public void setColumnLines(boolean hasLines){
		dataTable.getView().setColumnLines(hasLines);
	}


	/**
	 * Adds an ascending sort using sortComparator to the store's sort list, after any sorts
	 * already there. Nothing happens while the store is null.
	 */
	public void addDataSort(Comparator<T> sortComparator) {
		Store.StoreSortInfo<T> ssi = new Store.StoreSortInfo<T>(sortComparator, SortDir.ASC);
		if (listStore != null)
			listStore.addSortInfo(ssi);
	}
	public void addDataSort(Store.StoreSortInfo<T> sortInfo) {
		if (listStore != null)
			listStore.addSortInfo(sortInfo);
	}

	/**
	 * Only empties the sort list. The rows keep their order until the store sorts again, which
	 * clearDataSortResort and reapplySort trigger.
	 */
	public void clearDataSort() {
		if (listStore != null)
			listStore.getSortInfo().clear();
	}

	public void clearDataSortResort() {
		if (listStore != null) {
			listStore.getSortInfo().clear();
			listStore.applySort(false);
		}
	}

	public void reapplySort() {
		if (listStore != null) listStore.applySort(false);
	}

	/**
	 * Returns the list that the ColumnModel was built from, with the checkbox column first when
	 * used.
	 */
	public List<ColumnConfig<T, ?>> getColumnConfigList() {
		return columnConfigs;
	}

	public ListStore<T> getStore() {
		return listStore;
	}

	public Grid<T> getGrid() { return dataTable; }

	public void setTabIndex(int index) {
		dataTable.setTabIndex(index);
	}

	public void setFocus() {
		dataTable.focus();
	}

}
