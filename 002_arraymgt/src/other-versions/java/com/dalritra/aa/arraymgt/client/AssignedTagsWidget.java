/*
 * Shows tag assignments, a map from tag key to TagContainer, as a two-column sortable table of
 * key/value rows with one row per value. Every mutator updates the map first and then rebuilds the
 * table from getTagSet, except removeData, which takes a single row out of the table directly.
 * When the map comes from setAssignments or the second constructor, the widget edits the caller's
 * map itself; otherwise getAssignments creates an insertion-ordered map on first use. The
 * selection accessors read only the first selected row.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.ReadOnlyValueProvider;
import com.dalritra.aa.gwt.common.ui.util.GUIMods;
import com.dalritra.devicemgt.model.TagContainer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AssignedTagsWidget extends Composite implements
		HasTabOrder {

	private Map<String, TagContainer> assignments;
	/**
	 * Must stay declared above columns: field initialisers run in order, and the column headers
	 * call resource.
	 */
	private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	/**
	 * Both columns sort case-insensitively by lowercasing; a row with a null key or value would
	 * throw while sorting on that column.
	 */
	private DataGridTableWidgetSencha.ColInfo[] columns = new DataGridTableWidgetSencha.ColInfo[] {
			new DataGridTableWidgetSencha.ColInfo(resource.AssignedTagsWidget_0(),
					new ReadOnlyValueProvider<Map.Entry<String,String>, String>() {
							public String getValue(Map.Entry<String,String> object) {
								return object.getKey();
							}
						}, 200, new DataGridTableWidgetSencha.ColumnOption[] { DataGridTableWidgetSencha.ColumnOption.NonHideable },
						new Comparator<Map.Entry<String,String>>() {
							@Override
							public int compare(Map.Entry<String,String> o1,
									Map.Entry<String,String> o2) {
								return o1.getKey().toLowerCase().compareTo(o2.getKey().toLowerCase());
							}
						}),
			new DataGridTableWidgetSencha.ColInfo(resource.AssignedTagsWidget_1(),
					new ReadOnlyValueProvider<Map.Entry<String,String>, String>() {
							public String getValue(Map.Entry<String,String> object) {
								return object.getValue();
							}
						}, 200, new DataGridTableWidgetSencha.ColumnOption[] { DataGridTableWidgetSencha.ColumnOption.NonHideable },
						new Comparator<Map.Entry<String,String>>() {
							@Override
							public int compare(Map.Entry<String,String> o1,
									Map.Entry<String,String> o2) {
								return o1.getValue().toLowerCase().compareTo(o2.getValue().toLowerCase());
							}
						}),
					};
	private SimplePanel mainPanel = new SimplePanel();
	private DataGridTableWidgetSencha<Map.Entry<String,String>> table ;

	/**
	 * initWidget runs before the table is built so the composite owns mainPanel; the table stays
	 * empty until setAssignments or an add call fills it.
	 */
	public AssignedTagsWidget() {
		initWidget(mainPanel);
		table = new DataGridTableWidgetSencha<Map.Entry<String, String>>(columns);
		table.setSingleSelectionModel();
		table.setBorders(true);
		mainPanel.setWidget(table);
		GUIMods.get().applyChromeBottomRowHack(table.getElement());
	}

	public AssignedTagsWidget(Map<String, TagContainer> assigned) {
		this();
		setAssignments(assigned);
	}

	/**
	 * Replaces every existing value for key with just value, so adding "b" to key "k" holding
	 * ["a"] leaves ["b"], not ["a","b"].
	 */
	public void addEntry(String key, String value) {
		TagContainer tagCont = getAssignments().get(key);
		if (tagCont == null) {
			tagCont = new TagContainer(key, new String[]{value});
			assignments.put(key, tagCont);
		} else {
			tagCont.setValues(new ArrayList<String>());
			tagCont.addValue(value);
			assignments.put(key, tagCont);
		}
		table.setTableData(getTagSet());
	}
	
	/**
	 * Creates an empty container for an unseen key, then gives it the values of value; an existing
	 * key's values are overwritten the same way.
	 */
	public void addEntry(String key, TagContainer value) {
		TagContainer tagCont = getAssignments().get(key);
		if (tagCont == null) {
			tagCont = new TagContainer(key, new String[]{});
			assignments.put(key, tagCont);
		} 
		tagCont.setValues(value.getValues());
		table.setTableData(getTagSet());
	}

	public void addSelectionHandler(SelectionHandler<Map.Entry<String, String>> selectionHandler) {
		table.addSelectionHandler(selectionHandler);
	}

	/**
	 * Empties the table only; the assignment map keeps its entries, so the next rebuild shows them
	 * again.
	 */
	public void clear() {
		table.clearSelection();
		table.setEmptyData();
		table.refresh();
	}

	/**
	 * Returns null when nothing is selected; with several rows selected only the first counts.
	 */
	public String getSelectedKey() {
		String selected = null;
		List<Map.Entry<String, String>> selList = table.getSelected();
		if (selList.size() > 0) {
			Map.Entry<String, String> entry = selList.get(0);
			selected = entry.getKey();			
		}
		return selected;
	}
	
	public String getSelectedValue() {
		String selected = null;
		List<Map.Entry<String, String>> selList = table.getSelected();
		if (selList.size() > 0) {
			Map.Entry<String, String> entry = selList.get(0);
			selected = entry.getValue();			
		}
		return selected;
	}

	public List<Map.Entry<String, String>> getSelection() {
		return table.getSelected();
	}

	public List<Map.Entry<String, String>> getTableData() {
		return table.getTableData();
	}

	public boolean hasSelection() {
		return table.hasSelected();
	}
	
	public void refresh() {
		table.refresh();
	}

	/**
	 * Drops the whole key from the map but only this one row from the table, so other rows for the
	 * same key stay shown until the table is next rebuilt.
	 */
	public void removeData(Map.Entry<String, String> data) {
		assignments.remove(data.getKey());
		table.removeTableData(data);
		table.clearSelection();
	}

	public void removeKeyEntry(String key) {
		assignments.remove(key);
		table.setTableData(getTagSet());
	}
		
	public void setAssignments(Map<String, TagContainer> assigned) {
		assignments = assigned;
		table.setTableData(getTagSet());
	}
	
	@Override
	public void setSize(String width, String height) {
		mainPanel.setSize(width, height);
		// The table gets a fixed 400 by 120 pixel size whatever width and height are passed; only
		// mainPanel follows the arguments.
		table.setSize("400px", "120px");
		table.setColumnLines(true);
		table.setAutoFill(true);
		table.refresh();
	}

	private Map<String, TagContainer> getAssignments() {
		if (assignments == null) {
			assignments = new LinkedHashMap<String, TagContainer>();
			
		}
		return assignments;
	}

	/**
	 * Flattens the map into rows in the map's iteration order: a key with values ["x","y"] yields
	 * two rows, (k,x) and (k,y). The anonymous entries keep Object identity equality, so equal
	 * pairs are not merged by the set, and setValue changes nothing.
	 */
	private Set<Map.Entry<String, String>> getTagSet() {
		Set<Map.Entry<String, String>> result = new LinkedHashSet<Map.Entry<String,String>>();
		for (TagContainer tagContainer: getAssignments().values()) {
			for (final String value: tagContainer.getValues()) {
				final String key = tagContainer.getKey();
				result.add(new Map.Entry<String, String>() {
					
					@Override
					public String setValue(String value) {
						return null;
					}
					
					@Override
					public String getValue() {
						return value;
					}
					
					@Override
					public String getKey() {
						return key;
					}
				});
			}
		}
		return result;
	
	}

	public void setFocus() {
		table.setFocus();
	}
	
	/**
	 * Uses one tab index, for the table, and so always returns 1.
	 */
	public int setTabOrder(int startTabIndex) {
		int index = startTabIndex;
		table.setTabIndex(index++);
		return index-startTabIndex;
	}
	
	public int setTabOrder() {
		return setTabOrder(1);
	}


}
