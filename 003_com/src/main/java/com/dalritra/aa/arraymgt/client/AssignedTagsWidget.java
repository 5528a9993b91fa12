/*
 * Shows string key/value pairs as a two-column sortable table with single selection. The rows are
 * the entries of the map passed to setAssignments. That map is kept, not copied, so addEntry and
 * the remove methods change the caller's map and then rebuild or trim the table. The selection
 * getters read the first selected row and return null when nothing is selected.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.cellview.client.TextColumn;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.view.client.SelectionChangeEvent;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidget;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AssignedTagsWidget extends Composite  {

	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);

	/**
	 * Both columns sort case-insensitively by lowercasing before comparing; for example, "beta"
	 * sorts before "Gamma".
	 */
	DataGridTableWidget.ColInfo[] columns = {
			/*
			 * Tag Column ---------------------------- 
			 */
			new DataGridTableWidget.ColInfo(
					resource.AssignedTagsWidget_0(), // col hdr
					new TextColumn<Map.Entry<String,String>>() { // text column imp

						@Override
						public String getValue(Map.Entry<String,String> entry) {
							return entry.getKey();
						}
					},
					new Comparator<Map.Entry<String,String>>() { // comparator

						@Override
						public int compare(Map.Entry<String,String> first,Map.Entry<String,String> second) {
							return first.getKey().toLowerCase().compareTo(second.getKey().toLowerCase());
						}
					}
			),
			/*
			 * Value Column ---------------------------- 
			 */
			new DataGridTableWidget.ColInfo(
					resource.AssignedTagsWidget_1(), // col hdr
					new TextColumn<Map.Entry<String,String>>() { // text column imp

						@Override
						public String getValue(Map.Entry<String,String> entry) {
							return entry.getValue();
						}
					},
					new Comparator<Map.Entry<String,String>>() { // comparator

						@Override
						public int compare(Map.Entry<String,String> first,Map.Entry<String,String> second) {
							return first.getValue().toLowerCase().compareTo(second.getValue().toLowerCase());
						}
					}
			),
	};

	SimplePanel mainPanel = new SimplePanel();
	DataGridTableWidget<Map.Entry<String, String>> table;
	/**
	 * Null until setAssignments runs; addEntry, removeKeyEntry and removeData need it set first.
	 */
	Map<String,String> assignments;
	public AssignedTagsWidget(Map<String,String> assigned) {
		this();
		setAssignments(assigned);
	}

	public AssignedTagsWidget() {
		
		initWidget(mainPanel);
		table = new DataGridTableWidget(columns);
		// getSelectedKey and getSelectedValue read only the first selected row.
		table.setSingleSelectionModel();
		mainPanel.setWidget(table);
	}
	
	public void setAssignments(Map<String,String> assigned) {
		assignments = assigned;
		// Rows are this map's entries, so the table shows the map as it stands at this call.
		table.setTableData(assignments.entrySet());
	}

	public void addEntry(String key, String value) {
		assignments.put(key, value);
		// Putting an existing key overwrites its value, so the table keeps one row per key.
		table.setTableData(assignments.entrySet());
	}
	
	public void addSelectionHandler(SelectionChangeEvent.Handler selectionHandler) {
		table.addSelectionHandler(selectionHandler);
	}
	
	public String getSelectedKey() {
		String selected = null;

		List<Map.Entry<String,String>> selList = table.getSelected();
		if(selList.size()>0) {
			Map.Entry<String,String> entry = selList.get(0);
			selected = entry.getKey();
		}

		return selected;
	}

	public String getSelectedValue() {
		String selected = null;

		List<Map.Entry<String,String>> selList = table.getSelected();
		if(selList.size()>0) {
			Map.Entry<String,String> entry = selList.get(0);
			selected = entry.getValue();
		}

		return selected;
	}

	public List<Map.Entry<String,String>> getSelection() {
		return table.getSelected();
	}

	public void clear() {
		table.clearSelection();
		// Clears only the table; the assignments map keeps its entries, and the next addEntry or
		// removeKeyEntry shows them again.
		table.setEmptyData();
		table.refresh();
	}

	public void refresh() {
		table.refresh();
	}

	public List<Map.Entry<String, String>> getTableData() {
		return table.getTableData();
	}


	public void removeKeyEntry(String key) {
		assignments.remove(key);
		table.setTableData(assignments.entrySet());
	}

	public void removeData(Map.Entry<String,String> data) {
		// Removes the entry from the map by key and from the table by entry, without rebuilding
		// from the map. The selection is cleared because the removed row may have been the
		// selected one.
		assignments.remove(data.getKey());
		table.removeTableData(data);
		table.clearSelection();
	}
	public boolean hasSelection() {
		return table.hasSelected();
	}
	
	@Override
	public void setSize(String width, String height) {
		mainPanel.setSize(width,height);
		// The table is kept slightly smaller than the panel so it fits inside the size given here.
		table.setSize("99%", "98%");
	}
}
