/*
 * Shows a confirmation of which storage system is about to be deleted and, on OK, asks the array
 * data service to remove it. The constructor installs a placeholder loading label. setArrayInfo
 * then replaces the returned widget with either a confirmation dialog listing the name, WWN and up
 * to two addresses, or a failure message when the info is null. getWidget returns whatever
 * widgetToReturn holds when it is called, so setArrayInfo must run first for the dialog to appear.
 * Once the removal call finishes, the dialog is taken out of the container panel and a result
 * message takes its place.
 */
package com.dalritra.aa.arraymgt.client.actions;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.ArrayDataService;
import com.dalritra.aa.arraymgt.client.ArrayDataServiceAsync;
import com.dalritra.aa.arraymgt.client.ArrayMgtUIMediator;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.ArrayInfo;
import com.dalritra.aa.gwt.common.ui.ConfimDialog;
import com.dalritra.aa.gwt.common.ui.OKDialog;
import com.sencha.gxt.widget.core.client.ContentPanel;

import java.util.List;

public class ActionHandler_DeleteStorageSystem implements ActionHandler {
	ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
	ArrayMgtUIMediator uim;
	ContentPanel containerPanel;
	
	/**
	 * Confirmation dialog that keeps the array to delete, so handleOk can read its metadata id and
	 * its name.
	 */
	class DeleteConfirmDialog extends ConfimDialog {
		ArrayInfo info;
		
		public DeleteConfirmDialog(Widget widget, String okLabel, String cancelLabel, ArrayInfo info) {
			super(widget, okLabel, cancelLabel);
			this.info = info;
			setOnOkRun(new Runnable() {
				public void run() {
					handleOk();
				}
			});
		}

		protected void handleOk() {
	    	uim.turnOnWait("Removing Storage System");
	    	// The removal is keyed by the mediator's client id and the array's metadata id. Both
	    	// callbacks clear the wait first and then swap the dialog in the container panel for a
	    	// message.
	    	service.removeDevice(uim.getClientUuid(), info.getMetaData().getId(), new AsyncCallback<Void>()
	    	{
				public void onFailure(Throwable caught) 
				{
					uim.turnOffWait();
					
					// widgetToReturn is the confirmation dialog here, because handleOk can only
					// run from a dialog that setArrayInfo built and stored in that field.
					containerPanel.remove(widgetToReturn);
					OKDialog okPanel = new OKDialog("Failed to remove Storage System '" + info.getName() + "'.");
					containerPanel.setWidget(okPanel);
				}

				@Override
				public void onSuccess(Void voidResult) 
				{
					uim.turnOffWait();
					containerPanel.remove(widgetToReturn);
					containerPanel.setWidget(new Label("Storage System '" + info.getName() + "' successfully removed."));
				}
	    	});
		}
	}
	
    private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	DeleteConfirmDialog confirmPanel;
	Widget widgetToReturn;
	
    public ActionHandler_DeleteStorageSystem(ArrayMgtUIMediator uim, ContentPanel containerPanel) {
    	this.uim = uim;
    	this.containerPanel = containerPanel;
    	VerticalPanel vp = new VerticalPanel();
    	vp.add(new Label("Loading Storage System Information"));
    	widgetToReturn = vp;
    }

	@Override
	public void setArrayInfo(ArrayInfo arrayInfo) {
		VerticalPanel vp = new VerticalPanel();
		if(arrayInfo != null) {
			String name = arrayInfo.getName();
			String wwn = arrayInfo.getMetaData().getArrayWwn();
			List<String> urls = arrayInfo.getMetaData().getUrls();
			

			vp.add(new Label("Delete Storage Array"));
			vp.add(new Label("  Name: " + (name != null ? name : "<unknown>")));
			vp.add(new Label("  WWN: " + (wwn != null ? wwn : "<unknown>")));
			// Each address line is added only when the list holds enough entries. An empty or null
			// list shows no address, one entry shows only the first address, and more than two
			// entries show just the first two.
			if(urls != null && urls.size() > 0) {
	    		vp.add(new Label("  IP Address 1: " + urls.get(0)));
			}
			if(urls != null && urls.size() > 1) {
				vp.add(new Label("  IP Address 2: " + urls.get(1)));
			}
	    	confirmPanel = new DeleteConfirmDialog(vp, resource.okLabel(), resource.cancelLabel(), arrayInfo);
	    	widgetToReturn = confirmPanel;
		} else {
    		vp.add(new Label("Delete Storage System"));
    		vp.add(new Label("Failure Loading Storage System Information"));
    		widgetToReturn = vp;
		}
	}
	
	@Override
	public Widget getWidget() {
		return widgetToReturn;
	}	

}
