/*
 * Lays out a small dialog body with a label and text box for a folder name, with OK and Cancel
 * buttons right-aligned in the row below. Each button click goes straight to the DialogCallback
 * given to setCallback, so that callback must be set before the panel is shown. The caller then
 * reads the entered name with getFolderName.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TextBox;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.gwt.common.ui.DialogCallback;

public class AddFolderPanel extends Composite {
  
  FlexTable main = new FlexTable();
  TextBox folderName = new TextBox();

  private final ArrayMgmtMessages resource = (ArrayMgmtMessages) GWT
  .create(ArrayMgmtMessages.class);
  
  private final Button cancelButton = new Button(resource.AddFolderPanel_0());
  private final Button okButton = new Button(resource.AddFolderPanel_1());
  DialogCallback callback;
  
  public AddFolderPanel(){
    initWidget(main);
    // Row index into the FlexTable: row 0 holds the label and the text box, and after the
    // increment row 1 holds the button box in column 1.
    int x = 0;
    
    String text = resource.AddFolderPanel_2();
    Label l = new Label(text);
    main.setWidget(x,0,l);
    main.setWidget(x,1, folderName);
    main.getFlexCellFormatter().setHorizontalAlignment(x, 0, HasHorizontalAlignment.ALIGN_RIGHT);
    main.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_LEFT);
    
    x++;
    FlexTable buttonBox = new FlexTable();
    
    buttonBox.setWidget(0, 0, okButton);
    okButton.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(ClickEvent event) {
        onOk();
        
      }
    });
    cancelButton.addClickHandler(new ClickHandler() {
      
      @Override
      public void onClick(ClickEvent event) {
        onCancel();
        
      }
    });
    buttonBox.setWidget(0, 1, cancelButton);
    
    main.setWidget(x, 1, buttonBox);
    // Right-aligning column 1 of row 1 puts the buttons under the right edge of the text box.
    main.getFlexCellFormatter().setHorizontalAlignment(x, 1, HasHorizontalAlignment.ALIGN_RIGHT);
    
  }
 
  public void setCallback(DialogCallback callback) {
    this.callback = callback;
    
  }
  
  /**
   * Throws if no callback was set, because callback is dereferenced without a null check.
   */
  private void onOk() {
    callback.onOk();
    
  }
  private void onCancel() {
    callback.onCancel();
  }
  
  public String getFolderName() {
    return folderName.getText();
  }
  
  public void setFolderName(String name) {
    folderName.setText(name);
  }
}
