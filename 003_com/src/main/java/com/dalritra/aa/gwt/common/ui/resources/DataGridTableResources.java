package com.dalritra.aa.gwt.common.ui.resources;

import com.google.gwt.user.cellview.client.DataGrid;

/**
 * Resources for the data grid style. Note: perhaps change the default styles so the data grids have the appropriate color schemes for the webUi.
 */
public interface DataGridTableResources extends DataGrid.Resources {
	/**
	 * Replaces DataGrid's default stylesheet; the sheet's class names must match those
	 * DataGrid.Style declares.
	 */
	@Source("DataGrid.css")
	DataGridStyle dataGridStyle();

	public interface DataGridStyle extends DataGrid.Style {
	}
}
