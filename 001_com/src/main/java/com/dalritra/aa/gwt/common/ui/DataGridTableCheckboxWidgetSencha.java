package com.dalritra.aa.gwt.common.ui;

import java.util.List;

/**
 * A DataGridTableWidgetSencha with checkbox row selection. The checked rows
 * are the table's selected items.
 */
public class DataGridTableCheckboxWidgetSencha<T> extends
				DataGridTableWidgetSencha<T> {

	public DataGridTableCheckboxWidgetSencha(
			ColInfo<T> columns[]) {
		// Both constructors pass true to the base constructor, and the selection model's selected
		// items are the checked rows.
		super(true, columns);
	}

	public DataGridTableCheckboxWidgetSencha(
			List<ColInfo<T>> columns) {
		super(true, columns);
	}

	/**
	 * Return the objects associated with table rows that are selected.
	 * 
	 * @return the selected row objects
	 */
	public List<T> getCheckboxSelected() {
		return dataTable.getSelectionModel().getSelectedItems();
	}

}
