/*
 * The concrete remove-arrays panel: it takes its texts from the localized messages and uses a
 * checkbox table over the inherited columns. Every hook here is called by the base constructor or
 * its field initializers, so none of them touch state of their own.
 */
package com.dalritra.aa.arraymgt.client;

import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.gwt.common.ui.DataGridTableCheckboxWidget;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidget;

import java.util.List;

public class SelectArraysToRemovePanel extends RemoveArraysPanel {

	public SelectArraysToRemovePanel(List<StorageDeviceTreeData> children) {
		super(children);
	}

	@Override
	String getPanelDescription() {
		return resource.SelectArraysToRemovePanel_0();
	}

	@Override
	String getTableDescription() {
		return resource.SelectArraysToRemovePanel_1();
	}

	@Override
	String getPanelTitle() {
		return resource.SelectArraysToRemovePanel_2();
	}

	@Override
	DataGridTableWidget<StorageDeviceTreeData> getTable() {
		return new DataGridTableCheckboxWidget<StorageDeviceTreeData>(columns);
	}
	@Override
	public String getNextButtonLabel() {
		return resource.SelectArraysToRemovePanel_3();
	}

}
