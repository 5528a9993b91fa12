/*
 * Wraps a GWT CellTable whose columns, header titles, em widths and optional sorting come from one
 * ColInfo array given to the constructor. Rows live in a ListDataProvider attached to the table.
 * The ColumnSortEvent.ListHandler sorts that same list in place, so sorting reorders exactly the
 * rows on screen. A selection model exists only after setMultiSelectionModel has run.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.CellTable;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.ColumnSortEvent;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.view.client.ListDataProvider;
import com.google.gwt.view.client.MultiSelectionModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A CellTable built from column descriptions (ColInfo). Columns with a comparator can be sorted
 * by clicking their header; all rows are shown at once.
 */
public class CellTableWidget<T> extends Composite {

	/**
	 * Title, width (in em), column and optional comparator of one table column.
	 */
	public static class ColInfo<T> {
		public String title;
		public int width;
		public Column<T, ?> colDef;
		public Comparator<T> comparator;

		public ColInfo(String title, int width, Column<T, ?> colDef, Comparator<T> comparator) {
			this.title = title;
			this.width = width;
			this.colDef = colDef;
			this.comparator = comparator;
		}
	}

	private final CellTable<T> table = new CellTable<T>();
	private final ListDataProvider<T> dataProvider = new ListDataProvider<T>();
	/**
	 * Built over the provider's list in the constructor. Comparators are registered per Column
	 * object, so each ColInfo needs its own colDef.
	 */
	private final ColumnSortEvent.ListHandler<T> sortHandler;
	/**
	 * Stays null until setMultiSelectionModel runs, which is why getSelected checks it.
	 */
	private MultiSelectionModel<T> selModel = null;

	public CellTableWidget(ColInfo<T>[] columns) {
		sortHandler = new ColumnSortEvent.ListHandler<T>(dataProvider.getList());
		for (ColInfo<T> col : columns) {
			table.addColumn(col.colDef, SafeHtmlUtils.fromString(col.title));
			table.setColumnWidth(col.colDef, col.width + "em");
			// A null comparator leaves the column unsortable, so clicks on its header do nothing.
			if (col.comparator != null) {
				col.colDef.setSortable(true);
				sortHandler.setComparator(col.colDef, col.comparator);
			}
		}
		// Only the sortable columns fire events this handler acts on.
		table.addColumnSortHandler(sortHandler);
		dataProvider.addDataDisplay(table);
		initWidget(table);
	}

	/**
	 * Shows the given rows (the list is copied).
	 */
	public void setTableData(List<T> data) {
		// the sort handler holds the provider's list, so the rows are replaced inside it
		dataProvider.getList().clear();
		dataProvider.getList().addAll(data);
		// The page size equals the row count, so every row renders on one page. For example, 40
		// rows give a single page of 40 with no pager.
		table.setPageSize(data.size());
	}

	/**
	 * Lets the user select several rows.
	 */
	public void setMultiSelectionModel() {
		selModel = new MultiSelectionModel<T>();
		table.setSelectionModel(selModel);
	}

	/**
	 * @return the selected rows (empty without a selection model)
	 */
	public List<T> getSelected() {
		// A fresh list on each call, so callers can change it without touching the selection.
		List<T> selected = new ArrayList<T>();
		if (selModel != null) {
			selected.addAll(selModel.getSelectedSet());
		}
		return selected;
	}

	/**
	 * Sets the id of the table's element, the identifier drag and drop uses for this table.
	 */
	public void setDndId(String id) {
		getElement().setId(id);
	}
}
