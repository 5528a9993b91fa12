/*
 * Shows the selected array's password and assigned tags, and lets the user edit them and its first
 * two URLs in a modal dialog that saves through the array data service. display() fills the
 * read-only widgets and enables Edit, and handleEdit() builds the dialog from
 * currentArrayMetaData. On OK, handleSave() sends an edited copy to the server, and only a
 * successful reply replaces currentArrayMetaData and runs the save callback. A null argument to
 * display() clears the widgets and disables Edit, so handleEdit() is reachable only after non-null
 * data has been loaded.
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
import com.dalritra.aa.gwt.common.ui.NetAppDialogBox;
import com.dalritra.devicemgt.model.ArrayMetaData;

import java.util.List;
import java.util.Map;

/*
 * A widget that shows the password and tag assignments of the currently
 * selected array and lets the user edit the array's data in a dialog.
 */
public class ConfigureArrayWidget extends Composite {
	
	/*
	 * handlers for state changes
	 */
	SMEventHandler smEventHandler = new SMEventHandler() {

		@Override
		public void configChange(SMEvent event) {
		}
		
	};

	ScrollPanel mainPanel = new ScrollPanel();
	ArrayMetaData currentArrayMetaData;
	FlexTable flexTable = new FlexTable();
	private String title="";
  
  ArrayMgtUIMediator uim;

  String clientUuid;
  
  Command saveCallback;
  
  Button btnEdit;
  
  AssignedTagsWidget tagMgmtWidget = new AssignedTagsWidget();
  VerifyPasswordWidget vPwdWidget = new VerifyPasswordWidget();
	  
	/**
	 * Created once per widget through GWT deferred binding and used only by handleSave() to send
	 * the edited copy.
	 */
	final ArrayDataServiceAsync service = (ArrayDataServiceAsync) GWT.create( ArrayDataService.class );
	ArrayMgmtMessages resources = (ArrayMgmtMessages) GWT.create(ArrayMgmtMessages.class);

	/**
	 * Construct a new ConfigureArrayWidget
	 */
	public ConfigureArrayWidget() {
		
		// The mediator supplies the client id, the wait indicator, error reporting and the
		// state-change registration done at the end of the constructor.
		uim = ArrayMgtUIMediator.getInstance();
		clientUuid = uim.getClientUuid();
		
		title="Configure";
		
		// All composites must call initWidget() in their constructors.
		initWidget(mainPanel);

		// The table uses rows 1 to 4 (password, tag heading, tags, button bar), and row 0 is never
		// filled.
		vPwdWidget.setSize("375px", "100%");
		vPwdWidget.setEnabled(false);
		flexTable.setWidget(1, 0, vPwdWidget);

	    FlowPanel orgPanel = new FlowPanel();
	    
		Label lblTagAssignments = new Label(resources.ConfigureArrayWidget_1());
	    orgPanel.add(lblTagAssignments);
	    InlineHTML hrh = new InlineHTML("<hr>");
	    orgPanel.add(hrh);
	    
	    flexTable.setWidget(2, 0, orgPanel);
	    
		tagMgmtWidget.setStylePrimaryName("bordered-gray");
		tagMgmtWidget.setSize("100%", "120px");
		tagMgmtWidget.clear();
		flexTable.setWidget(3, 0, tagMgmtWidget);
		
		HorizontalPanel horizontalPanel = new HorizontalPanel();
		horizontalPanel.setSpacing(6);
		flexTable.setWidget(4, 0, horizontalPanel);
	    flexTable.getFlexCellFormatter().setHorizontalAlignment(4, 0, HasHorizontalAlignment.ALIGN_RIGHT);
		// Edit starts disabled because handleEdit() reads currentArrayMetaData, which is set only
		// by loadData().
		btnEdit = new Button(resources.editCommand());
		horizontalPanel.add(btnEdit);
		btnEdit.setEnabled(false);
		
		btnEdit.addClickHandler(new ClickHandler() {
				@Override
				public void onClick(ClickEvent event) {
					 handleEdit();	
				}
			});

		mainPanel.add(flexTable);		
		mainPanel.setSize("100%", "100%");
		uim.addSMEventHandler(smEventHandler);
	}

    /**
     * Non-null data loads the widgets and gives the password widget the array id; null clears the
     * view instead.
     */
    public void display(ArrayMetaData data){
    	
    	if(data != null){
	        loadData(data);
	        vPwdWidget.setArrayId(data.getId());
    	}else
    		displayed();
    }
    
    /**
     * Stores the data as the base that handleEdit() and handleSave() read, and enables Edit.
     */
    private void loadData(ArrayMetaData data) {
    	currentArrayMetaData = data;
    	btnEdit.setEnabled(true);
    	
    	if (data != null) {

	    	tagMgmtWidget.setAssignments(data.getAllTags());
	    	vPwdWidget.setText(data.getPasswd());
			
    	}
	}

    /**
     * Clears the view for a null selection; resetWidget() runs first, so with an earlier array it
     * briefly restores that password before it is blanked here.
     */
    private void displayed() {
    	resetWidget();
    	vPwdWidget.setText("");
		btnEdit.setEnabled(false);
		tagMgmtWidget.clear();
		
	}

    // invoked after the edited array data has been saved
  public void setSaveCallback( Command callback ) {
    this.saveCallback = callback;
  }

	@Override
	public String getTitle() {
		return this.title;
	}
	
	/*
	 *  Dialog For Editing Array Data 
	 */
	private void handleEdit() {
		
		final NetAppDialogBox dlg = new NetAppDialogBox();

		final ArrayInfoEditPanel panel = new ArrayInfoEditPanel(
    		false, true, true, true, true, 
    			resources.okLabel(), resources.cancelLabel());	 
		// The dialog shows at most two URLs, and either field is left unset when the array has
		// fewer.
		if(currentArrayMetaData.getUrls().size() > 0)
			panel.setIp1( currentArrayMetaData.getUrls().get(0));
		if(currentArrayMetaData.getUrls().size() > 1)
			panel.setIp2( currentArrayMetaData.getUrls().get(1));
		
		panel.setPassword(currentArrayMetaData.getPasswd());
		
		panel.setTagData(currentArrayMetaData.getAllTags());
		panel.setArrayId(currentArrayMetaData.getId());

		final DialogCallback callback = new DialogCallback() {

	      @Override
	      public void onOk() {
	        dlg.hide();
	        // The values are read from the panel after the dialog is hidden, and handleSave() gets
	        // them as plain values.
	        Map<String, String> tagSettings = panel.getTagData();
	        String newPassword = panel.getPassword();
	        String newIpAddr1 = panel.getIp1();
	        String newIpAddr2 = panel.getIp2();
	        handleSave(newPassword, newIpAddr1, newIpAddr2, tagSettings);
	      }

	      @Override
	      public void onCancel() {
	        dlg.hide();
	      }
	    };

	    panel.setCallback(callback);

	    String itemName = currentArrayMetaData.getArrayName();
	    // The array name is HTML-escaped because setHTML renders its argument as markup.
	    dlg.setHTML(resources.editDeviceDialogTitle(SafeHtmlUtils.htmlEscape(itemName)));

	    dlg.add(panel);

	    dlg.setWidth("30em");
	    dlg.center();
	    dlg.show();
		}
	
	/*
	 * Invoked when user Saves changes in Edit Dialog
	 */
	private void handleSave(String newPassword, String newIpAddr1,
			String newIpAddr2, Map<String, String> tagSettings) {
	  	// The wait indicator stays on until the server replies, and both callbacks turn it off.
	  	this.uim.turnOnWait( resources.ManageTagsPanel_5() );
	  	// Works on a copy so that a failed save leaves currentArrayMetaData as it was.
	  	final ArrayMetaData info = new ArrayMetaData( this.currentArrayMetaData );
	  	{
	  		info.setAllTags(tagSettings);
	  		info.setPasswd(newPassword);
	  		List<String> urls = info.getUrls();
	  		
	  		// The first URL is replaced or added; for example, ["a","b"] with new values "c" and
	  		// "" becomes ["c","b"], so an empty second address keeps the old one.
	  		if(urls.isEmpty())
	  			urls.add(newIpAddr1);
	  		else
	  			urls.set(0, newIpAddr1);
	  		if(!newIpAddr2.isEmpty())
	  		{
		  		if(urls.size()>1)
		  			urls.set(1, newIpAddr2);
		  		else
		  			urls.add(1, newIpAddr2);
	  		}
	  	}
	  	service.updateArrayMetaData(uim.getClientUuid(), info, 
	  			new AsyncCallback<Void>() {
	  		public void onFailure(Throwable caught) {
	  			uim.turnOffWait();
	  			uim.handleError( "Error updating array info", caught );
	  			resetWidget();
	  		}

	  		@Override
	  		public void onSuccess(Void result) {
	  			// The edited copy becomes the current data only after the server accepts it.
	  			currentArrayMetaData = info;
	  			if ( saveCallback != null ) {
	  				saveCallback.execute();
	  			}
	  			uim.turnOffWait();
	  		}
	  	});
	}
	  
	/**
	 * Disables Edit and restores the password of the last loaded array; it also runs after a
	 * failed save, so the user must select an array again before editing.
	 */
	private void resetWidget(){

		vPwdWidget.resetWidget();
		btnEdit.setEnabled(false);
		if(currentArrayMetaData != null){
			tagMgmtWidget.clear();
			vPwdWidget.setText(currentArrayMetaData.getPasswd());
		}
	}
}
