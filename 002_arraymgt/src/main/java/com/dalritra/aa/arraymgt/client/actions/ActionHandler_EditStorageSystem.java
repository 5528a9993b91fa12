/*
 * Keeps the target array id from construction and, on each OK, builds a fresh ArrayMetaData that
 * carries only that id, so the save call identifies the array by id alone. The wait indicator uses
 * the edit message and is cleared on both failure and success. Success also marks the editor and
 * triggers an immediate event check through the mediator. setArrayInfo is ignored, so nothing from
 * existing array details is placed in the form.
 */
package com.dalritra.aa.arraymgt.client.actions;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.ArrayInfoEditPanel;
import com.dalritra.aa.arraymgt.client.ArrayMgtUIMediator;
import com.dalritra.aa.arraymgt.client.CommandOperations;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.devicemgt.model.ArrayMetaData;

import java.util.Map;

/**
 * Shows an ArrayInfoEditPanel. On OK it saves the entered addresses, password and tag settings
 * to the array with the given id through CommandOperations.saveDeviceEdits.
 */
public class ActionHandler_EditStorageSystem implements ActionHandler {
	private ArrayInfoEditPanel arrayEditor;
	/**
	 * Fixed at construction, so every save made from this form targets the same array.
	 */
	private String arrayId;
    private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	
	  private DialogCallback callback = new DialogCallback()
	  {
		public void onOk() 
		{
			Map<String, String> tagSettings = arrayEditor.getTagData();
			ArrayMgtUIMediator.getInstance().turnOnWait(resource.editDeviceAction());
			// Only the id is set. No other metadata field is filled before the save request.
			ArrayMetaData current = new ArrayMetaData();
			current.setId(arrayId);
			// The argument order differs from doAddDevice: here the password comes before the two
			// addresses.
			CommandOperations.saveDeviceEdits(current, arrayEditor.getPassword(), arrayEditor.getIp1(), arrayEditor.getIp2(), tagSettings, new AsyncCallback<Void>()
			{
				public void onFailure(Throwable caught) 
				{
					ArrayMgtUIMediator.getInstance().turnOffWait();
					String data = arrayEditor.getIp1() + (arrayEditor.getIp2().equals("") ? "" : "/" + arrayEditor.getIp2());
					arrayEditor.failedAdd();
				}
	
				public void onSuccess(Void result) 
				{
					ArrayMgtUIMediator.getInstance().turnOffWait();
					arrayEditor.successfulAdd();
					ArrayMgtUIMediator.getInstance().doEventCheckNow();
				}
			});
		}
	
		public void onCancel() {
		}
	  };
    
	public ActionHandler_EditStorageSystem(String arrayId) {
		this.arrayId = arrayId;
		arrayEditor = new ArrayInfoEditPanel(false, true, true, false, true, resource.CommandControl_5(), resource.CommandControl_6());
		arrayEditor.setCallback(callback);
	}
	
	@Override
	public void setArrayInfo(ArrayInfo arrayInfo) {

	}
	
	@Override
	public Widget getWidget() {
		return arrayEditor;
	}	
}
