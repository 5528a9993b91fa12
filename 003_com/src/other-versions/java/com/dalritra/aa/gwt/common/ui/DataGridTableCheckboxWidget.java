/*
 * Adds checkbox multi-selection to the data grid table: a multi-selection model with the checkbox
 * event manager, and a first column whose checkbox mirrors each row's selection state. The column
 * header carries a select-all checkbox that selects every raw table row when ticked and clears the
 * whole selection when unticked, and it can be switched to a disabled drawing that still shows its
 * last checked state. Selected rows are read back as a copied list or as the model's set.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.cell.client.Cell;
import com.google.gwt.cell.client.CheckboxCell;
import com.google.gwt.cell.client.ValueUpdater;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.cellview.client.Column;
import com.google.gwt.user.cellview.client.DataGrid;
import com.google.gwt.user.cellview.client.HasKeyboardSelectionPolicy;
import com.google.gwt.user.cellview.client.Header;
import com.google.gwt.view.client.DefaultSelectionEventManager;
import com.google.gwt.view.client.MultiSelectionModel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public class DataGridTableCheckboxWidget<T> extends DataGridTableWidget<T>
{
	protected boolean disableHeaderCheckbox = false;
	
	/*******************************
	 * Support for an empty checkbox that will not toggle.
	 */
	class HeaderCheckboxCell extends CheckboxCell {

		public HeaderCheckboxCell(boolean dependsOnSelection, boolean handlesSelection) {
			super(dependsOnSelection, handlesSelection);
		}
		
		boolean isChecked = false;
		
		public void setChecked(boolean val)
		{
			isChecked = val;
		}

		public boolean isChecked()
		{
			return isChecked;
		}
		private final SafeHtml INPUT_CHECKED_DISABLED =
		        SafeHtmlUtils.fromSafeConstant("<input type=\"checkbox\" tabindex=\"-1\" checked "
		            + "disabled=\"disabled\"/>");
		private final SafeHtml INPUT_UNCHECKED_DISABLED =
		        SafeHtmlUtils.fromSafeConstant("<input type=\"checkbox\" tabindex=\"-1\" "
		            + "disabled=\"disabled\"/>");
		
	    @Override public void render(Cell.Context context, Boolean value, SafeHtmlBuilder sb)
        {
    		if (disableHeaderCheckbox)
    		{
        		// The superclass render writes into a throwaway builder, so only the fixed
        		// disabled markup reaches sb and the checked look comes from isChecked, not from
        		// value.
        		super.render(context,value,new SafeHtmlBuilder());  // Don't update SafeHtmlBuilder
        		if (isChecked())
        			sb.append(INPUT_CHECKED_DISABLED);
        		else
        			sb.append(INPUT_UNCHECKED_DISABLED);
    		}
    		else
    		{
    			super.render(context, value, sb);
    		}
        }

		
	}

	/*******************************
	 * Header checkbox that selects or clears all rows.
	 */
	protected class CheckboxCellHeader extends Header<Boolean>
	{
		/**
		 * Changes only through the updater or setChecked; selecting or clearing single rows leaves
		 * it as it was.
		 */
		protected boolean checked = false;
		HeaderCheckboxCell headerCell;
		
		public CheckboxCellHeader(HeaderCheckboxCell cell)
		{
			super(cell);
			headerCell = cell;
			setUpdater(new ValueUpdater<Boolean>() {
				@Override
				public void update(Boolean value)
				{
					// Both the header value and the cell flag are updated, so getValue and the
					// disabled drawing agree on the new state.
					setChecked(value);
					headerCell.setChecked(value);
					if (value)
					{
						// select all
						List<T> l = getRawTableData();
						// Rows come from getRawTableData, so select-all covers that list, while
						// unticking empties the whole selection model.
						for (T x : l)
						{
							((MultiSelectionModel<T>) getSelectionModel()).setSelected(x, true);
						}
					}
					else
					{
						((MultiSelectionModel<T>) getSelectionModel()).clear();
					}
				}
			});
		}	
		
		public void setChecked(boolean check)
		{
			checked = check;
		}

		@Override
		public Boolean getValue()
		{
			return checked;
		}
		
		public boolean isChecked()
		{
			return checked;
		}
	}


	class CheckColumnComparator implements Comparator<Boolean> {
		
		  @Override
		  public int compare(Boolean o1, Boolean o2) {
		    // Boolean order puts false before true.
		    return o1.compareTo(o2);
		  }
	}

	public DataGridTableCheckboxWidget(ColInfo<T>[] columns)
	{
		super(columns);
		setupSelModel();
		insertCheckboxColumn();
	}
	
	public DataGridTableCheckboxWidget(DataGrid.Resources style)
	{
		super(style);
		setupSelModel();
		insertCheckboxColumn();
	}
	
	public DataGridTableCheckboxWidget(List<ColInfo<T>> columns, DataGrid.Resources style )
	{
		super(columns,style);
		setupSelModel();
		insertCheckboxColumn();
	}

	public DataGridTableCheckboxWidget(List<ColInfo<T>> columns)
	{
		super(columns);
		setupSelModel();
		insertCheckboxColumn();
	}
	
	protected DataGridTableCheckboxWidget()
	{
		super();
		setupSelModel();
		insertCheckboxColumn();
	}
	
	
	/**
	 * Multi-selection is installed before the checkbox column is inserted; every constructor keeps
	 * this order.
	 */
	private void setupSelModel()
	{
		selModel = new MultiSelectionModel<T>();
	    table.setSelectionModel(selModel, DefaultSelectionEventManager.<T> createCheckboxManager());
	    table.setKeyboardSelectionPolicy(HasKeyboardSelectionPolicy.KeyboardSelectionPolicy.ENABLED);
	}

	/**
	 * Replaced on each insertCheckboxColumn call, so only the latest header is reachable here.
	 */
	protected CheckboxCellHeader header;
	
	public void insertCheckboxColumn()
	{
		insertCheckboxColumn(0);
	}
	
	public void insertCheckboxColumn(int beforeIdx)
	{
		Column<T, ?> col =
		        new Column<T, Boolean>(new CheckboxCell(true, false)) {
		          @Override
		          public Boolean getValue(T object) {
		            // Get the value from the selection model.
		            return getSelectionModel().isSelected(object);
		          }
		        };

		    // Add a select all checkbox in the header.
		    header = new CheckboxCellHeader(new HeaderCheckboxCell(true, false));
		    ColInfo<T> colInfo = new ColInfo<T>("2em",col,header);
		    insertColumn(beforeIdx, colInfo);
	}
	
	public List<T> getCheckboxSelected()
	{
		Set<T> selected = ((MultiSelectionModel<T>) getSelectionModel()).getSelectedSet();
		// Copies into a new list, so changes to it don't touch the selection; order follows the
		// set's iteration.
		List<T> list = new ArrayList<T>();
		for (T d: selected)
			list.add(d);
		return list;
	}
	
	public Set<T> getCheckboxSelectedSet()
	{
		Set<T> selected = ((MultiSelectionModel<T>) getSelectionModel()).getSelectedSet();
		// Returned straight from the model, with no copy made here.
		return selected;
	}
	
	public void setDisableHeaderCheckbox(boolean disable)
	{
		disableHeaderCheckbox = disable;
		// Headers are redrawn so the render switch in HeaderCheckboxCell shows at once.
		table.redrawHeaders();
	}
	
	public boolean hasDisabledHeaderCheckbox()
	{
		return disableHeaderCheckbox;
	}

}
