package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidget;

import java.util.List;

/*
 * Panel to present confirmation dialog 
 */
public class ConfirmBulkRemoveArraysPanel extends RemoveArraysPanel {
	
	/**
	 * Constructor for <code>ConfirmBulkRemoveArraysPanel</code>
	 * @param allArrays  list of arrays to display in the array table
	 */
	public ConfirmBulkRemoveArraysPanel(List<StorageDeviceTreeData> allArrays){
		
		// The base constructor has already built mainPanel's rows and okButton.
		super(allArrays);
				
		int row = mainPanel.getRowCount();
		
		CheckBox box = new CheckBox();
		
		// OK starts disabled, so nothing is removed until the user ticks the confirmation box.
		okButton.setEnabled(false);
		
		// OK is only enabled while the confirmation box is checked
		box.addClickHandler(new ClickHandler() {
			
			@Override
			public void onClick(ClickEvent event) {
				CheckBox b = (CheckBox)event.getSource();
				
				boolean enabled = b.getValue();
				
				handleEnableOk(enabled);
				
			}
		});
		
		HTML question = new HTML(resource.ConfirmBulkRemoveArraysPanel_0());
		HTML warning = new HTML(resource.ConfirmBulkRemoveArraysPanel_1());
		
		// The warning row is inserted above the last existing row. Example: with 5 rows, it is
		// inserted at index 4 and the old last row moves to index 5.
		--row;
		
		mainPanel.insertRow(row);
		
		FlexTable warningTable = new FlexTable();
		warningTable.setWidget(0, 0, warning);
		// The warning spans both the checkbox and question columns.
		warningTable.getFlexCellFormatter().setColSpan(0, 0, 2);
		
		warningTable.setWidget(1, 0, box);
		warningTable.setWidget(1, 1, question);
		warningTable.setWidget(1, 2, new HTML(""));
		
		warningTable.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		warningTable.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_LEFT);
		warningTable.getCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_LEFT);
		
		mainPanel.setWidget(row , 0, warningTable);
	}
	
	protected void handleEnableOk(boolean enabled) {

		okButton.setEnabled(enabled);
	}

	/**
	 * Provide custom string describing what this page of the wizard is for. 
	 */
	@Override
	String getPanelDescription() {
	
		return resource.ConfirmBulkRemoveArraysPanel_3() +
		resource.ConfirmBulkRemoveArraysPanel_4() +
		resource.ConfirmBulkRemoveArraysPanel_5() + 
		resource.ConfirmBulkRemoveArraysPanel_6();
	}

	/**
	 * Provide custom description for table (displayed to user).
	 */
	@Override
	String getTableDescription() {
		
		return resource.ConfirmBulkRemoveArraysPanel_7();
	}

	/**
	 * Provide custom title for panel.
	 */
	@Override
	String getPanelTitle() {
		
		return resource.ConfirmBulkRemoveArraysPanel_8();
	}

	@Override
	DataGridTableWidget<StorageDeviceTreeData> getTable() {
			
		// Every call returns a new table built from the shared columns.
		return new DataGridTableWidget<>(columns);
	}

	@Override
	public List<StorageDeviceTreeData> getCheckedArrays() {
		// The user confirms the whole list, so every row counts as checked whether or not it is
		// selected.
		return arrayTable.getTableData(); // just return all
	}

	@Override
	public String getNextButtonLabel() {
	
		return resource.ConfirmBulkRemoveArraysPanel_9();
	}

}
