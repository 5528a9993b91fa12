/*
 * A concrete remove-arrays panel that shows the shared columns in a checkbox table and takes its
 * texts from the message bundle; its back action does nothing.
 */
package com.dalritra.aa.arraymgt.client;

import com.dalritra.aa.arraymgt.common.StorageDeviceTreeData;
import com.dalritra.aa.gwt.common.ui.DataGridTableCheckboxWidgetSencha;
import com.dalritra.aa.gwt.common.ui.DataGridTableWidgetSencha;

import java.util.List;

public class SelectArraysToRemovePanel extends RemoveArraysPanel {
    
    
    public SelectArraysToRemovePanel(List<StorageDeviceTreeData> children) {
        super(children);
        // Re-sets the default so that OK follows the selection; the listener reads this field at
        // each selection event.
        handleTableSelection = true;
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

    /**
     * Invoked from the superclass constructor, before this class's constructor body runs. It uses
     * only the inherited columns array, which is already initialized at that point.
     */
    @Override
    DataGridTableWidgetSencha<StorageDeviceTreeData> getTable() {
        DataGridTableWidgetSencha<StorageDeviceTreeData> t 
        = new DataGridTableCheckboxWidgetSencha<StorageDeviceTreeData>(columns);
        return t;
    }

    @Override
    public String getNextButtonLabel() {
        return resource.SelectArraysToRemovePanel_3();
    }


    @Override
    void onBack() {
    }

    
}
