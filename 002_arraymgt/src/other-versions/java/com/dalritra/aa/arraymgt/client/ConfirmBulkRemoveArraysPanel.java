/*
 * Adds a confirmation step to RemoveArraysPanel: it lists every array passed in, inserts a warning
 * with a checkbox, and keeps OK disabled until the box is ticked. Back is shown and hands control
 * to the parent's backBtnCallback.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.CheckBox;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha;

import java.util.List;

public class ConfirmBulkRemoveArraysPanel extends RemoveArraysPanel {

	public ConfirmBulkRemoveArraysPanel(List<StorageDeviceTreeData> children) {
		super(children);
		// The row count is read before inserting, and row-- places the warning just above the
		// current last row. For example, with 5 rows the new row is 4 and the old last row moves
		// to 5.
		int row = mainPanel.getRowCount();		

		final CheckBox box = new CheckBox();

		// OK starts disabled and the checkbox click handler alone re-enables it.
		okButton.setEnabled(false);
		backButton.setEnabled(true);
		backButton.setVisible(true);
		handleTableSelection = false;
		
		
		box.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				CheckBox b = (CheckBox) event.getSource();
				// Unticking the box disables OK again, so OK tracks the checkbox state.
				boolean enabled = b.getValue().booleanValue();
				handleEnableOk(enabled);
			}
		});
		HTML question = new HTML(resource.ConfirmBulkRemoveArraysPanel_0());
		HTML warning = new HTML(resource.ConfirmBulkRemoveArraysPanel_1());
		row--;
		mainPanel.insertRow(row);
		FlexTable warningTable = new FlexTable();
		warningTable.setWidget(0, 0, warning);
		// The warning spans the checkbox and question columns in the row below it.
		warningTable.getFlexCellFormatter().setColSpan(0, 0, 2);
		warningTable.setWidget(1, 0, box);
		warningTable.setWidget(1, 1, question);
		warningTable.setWidget(1, 2, new HTML(""));
		warningTable.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_LEFT);
		warningTable.getCellFormatter().setHorizontalAlignment(1, 0, HasHorizontalAlignment.ALIGN_LEFT);
		warningTable.getCellFormatter().setHorizontalAlignment(1, 1, HasHorizontalAlignment.ALIGN_LEFT);
	
		mainPanel.setWidget(row, 0, warningTable);


    }
	
	protected void handleEnableOk(boolean enabled) {
		okButton.setEnabled(enabled);
	}

	@Override
	String getPanelDescription() {
		// The description is the four message parts joined with no separator.
		return resource.ConfirmBulkRemoveArraysPanel_3() +
				resource.ConfirmBulkRemoveArraysPanel_4() +
				resource.ConfirmBulkRemoveArraysPanel_5() +
				resource.ConfirmBulkRemoveArraysPanel_6();
		
	}

	@Override
	String getTableDescription() {
		return resource.ConfirmBulkRemoveArraysPanel_7();
	}

	@Override
	String getPanelTitle() {
		return resource.ConfirmBulkRemoveArraysPanel_8();
	}

	@Override
	DataGridTableWidgetSencha<StorageDeviceTreeData> getTable() {
		DataGridTableWidgetSencha<StorageDeviceTreeData> t 
		 = new DataGridTableWidgetSencha<StorageDeviceTreeData>(columns);
		
		return t;
	}


	@Override
	public List<StorageDeviceTreeData> getCheckedArrays() {

		// Returns every row in the table, not just checked rows, since all listed arrays are to be
		// removed.
		return arrayTable.getTableData();
	}


	@Override
	public String getNextButtonLabel() {
		return resource.ConfirmBulkRemoveArraysPanel_9();
	}

	@Override
	void onBack() {
		// Back is reported by calling onOk on the back-button callback.
		backBtnCallback.onOk();
	}


	
}
