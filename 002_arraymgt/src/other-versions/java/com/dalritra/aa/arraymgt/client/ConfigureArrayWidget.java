/*
 * A panel for one storage array: a read-only password field, the array's tag assignments and an
 * Edit button, laid out in rows 1 to 4 of a FlexTable inside a scroll panel. display() either
 * loads an ArrayMetaData into the widgets or clears them. Edit opens a dialog prefilled from
 * currentArrayMetaData. On OK, handleSave sends a modified copy through ArrayDataServiceAsync. On
 * success the copy becomes currentArrayMetaData and the optional save callback runs. Edit stays
 * disabled until display() has been given non-null data, because handleEdit reads
 * currentArrayMetaData without a null check.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.safehtml.shared.SafeHtmlUtils;
import com.google.gwt.user.client.Command;
import com.google.gwt.user.client.rpc.AsyncCallback;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.ScrollPanel;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.events.SMEvent;
import com.dalritra.aa.arraymgt.events.SMEventHandler;
import com.dalritra.aa.gwt.common.ui.DialogCallback;
import com.dalritra.aa.gwt.common.ui.HasTabOrder;
import com.dalritra.aa.gwt.common.ui.NetAppDialogBox;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.TagContainer;

import java.util.Collection;
import java.util.List;

public class ConfigureArrayWidget extends Composite implements HasTabOrder {

	public ConfigureArrayWidget() {
		// The mediator is fetched first because the constructor's last step registers the event
		// handler with it.
		uim = ArrayMgtUIMediator.getInstance();
		title = "Configure";
		
		initWidget(mainPanel);
	
		vPwdWidget.setSize("375px", "100%");
		// Nothing in this class enables the password widget, so the password is only shown here;
		// changes go through the Edit dialog.
		vPwdWidget.setEnabled(false);
		flexTable.setWidget(1, 0, vPwdWidget);
		

		FlowPanel  orgPanel = new FlowPanel(); 
		Label lblTagAssignments = new Label(resources.ConfigureArrayWidget_1());
		orgPanel.add(lblTagAssignments);
		InlineHTML hrh = new InlineHTML("<hr>");
		orgPanel.add(hrh);
		flexTable.setWidget(2, 0, orgPanel);
		
		tagMgmtWidget.setStylePrimaryName("bordered-gray");
		tagMgmtWidget.setSize("400px", "120px");
		tagMgmtWidget.clear();
		flexTable.setWidget(3, 0, tagMgmtWidget);

		
		HorizontalPanel horizontalPanel = new HorizontalPanel();
		horizontalPanel.setSpacing(6);
		flexTable.setWidget(4, 0, horizontalPanel);
		flexTable.getFlexCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		
		btnEdit = new Button(resources.editCommand());
		horizontalPanel.add(btnEdit);
		// Edit starts disabled because handleEdit needs currentArrayMetaData; only loadData turns
		// it on.
		btnEdit.setEnabled(false);
		btnEdit.addClickHandler(new ClickHandler() {
			public void onClick(ClickEvent event) {
				handleEdit();
			}
		});

		mainPanel.add(flexTable);
		mainPanel.setSize("100%", "100%");
		// The registered handler's configChange is empty, so configuration events do not refresh
		// this panel.
		uim.addSMEventHandler(smEventHandler);
	}
	
	SMEventHandler smEventHandler = new SMEventHandler() {
		
		@Override
		public void configChange(SMEvent event) {
			
		}
	};
	
	ScrollPanel mainPanel = new ScrollPanel();
	/**
	 * Null until the first display() with data; a successful save replaces it, and clearing the
	 * display does not reset it.
	 */
	ArrayMetaData currentArrayMetaData; 
	FlexTable flexTable = new FlexTable();
	private String title = "";
	ArrayMgtUIMediator uim;
	/**
	 * May be null; it runs only after a successful save.
	 */
	Command saveCallback; 
	Button btnEdit;
	AssignedTagsWidget tagMgmtWidget = new AssignedTagsWidget();
	VerifyPasswordWidget vPwdWidget = new VerifyPasswordWidget();
	final ArrayDataServiceAsync service = GWT.create(ArrayDataService.class);
	ArrayMgmtMessages resources = GWT.create(ArrayMgmtMessages.class);
	
	
	/**
	 * Non-null data loads the widgets and binds the password widget to the array id; null clears
	 * the panel through displayed().
	 */
	public void display(ArrayMetaData data) {
		if (data != null) {
		    loadData(data);
			vPwdWidget.setArrayId(data.getId());
		}
		else {
			displayed();
		}
	}
	
	private void loadData(ArrayMetaData data) {
		currentArrayMetaData = data;
			
		btnEdit.setEnabled(true);
		
		if (data != null) {
			tagMgmtWidget.setAssignments(data.getTagMap());
			vPwdWidget.setText(data.getPasswd());
		}
		
	}
	
	/**
	 * resetWidget may restore the previous password, so the text is blanked afterwards to leave
	 * the cleared panel empty.
	 */
	private void displayed() {
		resetWidget();	
		
		vPwdWidget.setText("");
	
		btnEdit.setEnabled(false);
		tagMgmtWidget.clear();
	}
	
	public void setSaveCallback(Command saveCallback) {
		this.saveCallback = saveCallback;
	}

	@Override
	public String getTitle() {
		return title;
	}
	
	/**
	 * URLs map by position into the dialog: index 0 goes to the first address and index 1 to the
	 * second. For example, a list with one URL fills only the first address field.
	 */
	private void handleEdit() {
		
		
		final NetAppDialogBox dlg = new NetAppDialogBox();
	
		final ArrayInfoEditPanel panel = new ArrayInfoEditPanel(false, true, true, true,
				true, resources.okLabel(), resources.cancelLabel());
		
		if(currentArrayMetaData.getUrls().size() > 0) {
			panel.setIp1(currentArrayMetaData.getUrls().get(0));
		}
		if(currentArrayMetaData.getUrls().size() > 1) {
			panel.setIp2(currentArrayMetaData.getUrls().get(1));
		}
		panel.setPassword(currentArrayMetaData.getPasswd());
		
		panel.setTagData(currentArrayMetaData.getTagMap());
		panel.setArrayId(currentArrayMetaData.getId());
				
		DialogCallback callback = new DialogCallback() {
			
			// The panel values are read after hiding the dialog; the panel object itself stays
			// available to the callback.
			@Override
			public void onOk() {
				dlg.hide();
				
				Collection<TagContainer> tagSettings = panel.getTagData();
				String newPassword = panel.getPassword();
				String newIpAddr1 = panel.getIp1();
				String newIpAddr2 = panel.getIp2();
				handleSave(newPassword,newIpAddr1,newIpAddr2,tagSettings);
			
			}

			@Override
			public void onCancel() {
				dlg.hide();
				
			}
		};
		panel.setCallback(callback);
		
		// The name is HTML-escaped because setHTML renders markup; a name such as "<b>x" is shown
		// literally.
		String itemName = SafeHtmlUtils.htmlEscape(currentArrayMetaData.getArrayName());
		dlg.setHTML(resources.editDeviceDialogTitle(itemName));
		dlg.add(panel);
		dlg.setWidth("30em");
		dlg.center();
		dlg.show();
	}
	
	/**
	 * Shows a wait indicator and builds a new ArrayMetaData from currentArrayMetaData. It applies
	 * the new tags, password and URLs, then sends it to the server. currentArrayMetaData is only
	 * reassigned in onSuccess.
	 */
	private void handleSave(String newPassword, String newIpAddr1, String newIpAddr2, 
			Collection<TagContainer> tagSettings) {
		
		uim.turnOnWait( resources.ManageTagsPanel_5());
		ArrayMetaData info = new ArrayMetaData(currentArrayMetaData);
		info.setTags(tagSettings);
		info.setPasswd(newPassword);
		List<String> urls = info.getUrls();
		// An empty list gets the first URL appended; otherwise set(0, ...) replaces it.
		if (urls.isEmpty())
			urls.add(newIpAddr1);
		else
			urls.set(0, newIpAddr1);
		// An empty second address leaves any existing second URL in place. Otherwise it replaces
		// index 1 or is appended; for example, ["a"] with first "x" and second "b" becomes ["x",
		// "b"].
		if(!newIpAddr2.isEmpty()) {
			if (urls.size()>1)
				urls.set(1, newIpAddr2);
			else
				urls.add(1, newIpAddr2);
		}
		service.updateArrayMetaData(uim.getClientUuid(), info, new AsyncCallback<Void>() {
			@Override
			public void onFailure(Throwable caught) {
				// The wait indicator is turned off before the error is reported. resetWidget then
				// disables Edit.
				uim.turnOffWait();
				uim.handleError(resources.ConfigureArrayWidget_2(), caught);
				resetWidget();
			}			
			@Override
			public void onSuccess(Void result) {
				// The saved copy becomes current before the callback runs, so the callback sees
				// the new state.
				currentArrayMetaData = info;
				if (saveCallback != null)
					saveCallback.execute();
				
				uim.turnOffWait();
			}
		});			
	}
	
	/**
	 * Always disables Edit. When metadata exists, it also clears the tag list and restores the
	 * stored password into the password widget.
	 */
	private void resetWidget() {
	
		vPwdWidget.resetWidget();
		btnEdit.setEnabled(false);
	
		if (currentArrayMetaData != null) {
			tagMgmtWidget.clear();
			vPwdWidget.setText(currentArrayMetaData.getPasswd());
		}
	
	}

		
	@Override
	public int setTabOrder() {
		
			// Numbering starts at 1 when no start index is given.
			return setTabOrder(1);
	}
	@Override
	public int setTabOrder(int startTabIndex) {
	    // Indices go in order to the password widget, the tag widget and then Edit. The method
	    // returns how many indices were used. For example, with start 1 and each child using 2,
	    // the tags start at 3, Edit gets 5, and the result is 5.
	    int index = startTabIndex;
	    
	    index += vPwdWidget.setTabOrder(index);
	
	    index += tagMgmtWidget.setTabOrder(index++);

	    btnEdit.setTabIndex(index++);
	   
		return index - startTabIndex;	
	}
	
	
}
