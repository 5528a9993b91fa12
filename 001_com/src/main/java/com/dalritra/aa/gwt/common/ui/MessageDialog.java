/*
 * Builds the body of an OK/Cancel message dialog: the message, a rule, then right-aligned OK and
 * Cancel buttons. showMessageDialog wraps it in a NetAppDialogBox, gives the OK button initial
 * focus, links the parent dialog and stores the callback. Either button hides the parent dialog
 * first, then calls onOk or onCancel on the callback if one is set.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

public class MessageDialog extends Composite {
	private final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
	
  FlexTable main = new FlexTable();
  Button okButton = new Button(resource.OKDialog_1());
  Button cancelButton = new Button(resource.CancelDialog_1());
  /**
   * A single DialogCallback receives both outcomes, so a caller handles OK and Cancel in one
   * object.
   */
  DialogCallback onOkRun;
  NetAppDialogBox parentDialog;
  public  MessageDialog(String text){
    initWidget(main);
    int row=0;
    main.setWidget(row, 0,new HTML(text));
    HorizontalPanel buttonPanel = new HorizontalPanel();
    buttonPanel.setSpacing(6);
    
    row++;
    main.setWidget(row, 0, new HTML("<hr>"));
    main.getFlexCellFormatter().setColSpan(row, 0,1);

    row++;
    buttonPanel.add(okButton);
    buttonPanel.add(cancelButton);
    main.setWidget(row, 0, buttonPanel);
    main.getFlexCellFormatter().setWidth(row, 0, "100%");
    main.getFlexCellFormatter().setColSpan(row, 0,1);
    main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);

    okButton.addClickHandler(new ClickHandler(){

      @Override
      public void onClick(ClickEvent event) {
        handleOk();
      }
      
    });
    // Tab indexes 1 and 2 put OK before Cancel in keyboard order.
    okButton.setTabIndex(1);
    cancelButton.addClickHandler(new ClickHandler(){
      public void onClick(ClickEvent event) {
        handleCancel();
      }
      
    });
    cancelButton.setTabIndex(2);
  }

  /**
   * Needs setParentDialog to have been called; the callback runs only after the dialog is hidden.
   */
  private void handleCancel() {
    parentDialog.hide();
    if(onOkRun != null)
      onOkRun.onCancel();
  }

  public DialogCallback getOnOkRun() {
    return onOkRun;
  }

  public void setOnDone(DialogCallback onOkRun) {
    this.onOkRun = onOkRun;
  }

  public void setParentDialog(NetAppDialogBox parent) {
    parentDialog = parent;
  }
  private void handleOk() {
    parentDialog.hide();
    if(onOkRun != null)
      onOkRun.onOk();
  }

  /**
   * The title goes to setHTML unchanged, and the dialog keeps its default size because no width or
   * height is set.
   */
  public static void showMessageDialog(String title, String text, DialogCallback onDone ) {
    NetAppDialogBox dlg = new NetAppDialogBox(false,true);
    MessageDialog widget = new MessageDialog(text);
    dlg.setInitialFocus(widget.okButton);
    widget.setParentDialog(dlg);
    widget.setOnDone(onDone);
    dlg.add(widget); 
    dlg.setHTML(title);
    dlg.center();
    dlg.show();
  }

}
