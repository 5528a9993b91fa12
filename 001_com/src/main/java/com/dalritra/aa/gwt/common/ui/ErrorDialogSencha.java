/*
 * Builds the body of a one-button error dialog as a three-row FlexTable: the message, a horizontal
 * rule, then a right-aligned OK button. showError wraps this widget in a NetAppDialogBoxSencha,
 * links the widget back to that dialog through setParentDialog, and stores the completion callback
 * through setOnDone. Clicking OK hides the parent dialog first and then runs the callback, if one
 * was given. setParentDialog must be called before the button can be clicked, because handleOk
 * uses parentDialog directly.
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

public class ErrorDialogSencha extends  Composite{
	private final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
	
  FlexTable main = new FlexTable();
  Button okButton = new Button(resource.OKDialog_1());
  Runnable onOkRun;
  NetAppDialogBoxSencha parentDialog;

  public  ErrorDialogSencha(String text){
    initWidget(main);
    int row=0;
    // The message is rendered as HTML rather than escaped, so any markup in text shows up as
    // formatting.
    HTML widget = new HTML(text); 
    widget.addStyleName("gwt-sencha-mix-font");
    main.setWidget(row, 0,widget);
    HorizontalPanel buttonPanel = new HorizontalPanel();
    buttonPanel.setSpacing(6);
    
    row++;
    main.setWidget(row, 0, new HTML("<hr>"));
    main.getFlexCellFormatter().setColSpan(row, 0,1);

    row++;
    buttonPanel.add(okButton);
    okButton.addStyleName("gwt-sencha-mix-font");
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

    
    main.addStyleName("gwt-sencha-dialog-box"); 
    
  }

  public Runnable getOnOkRun() {
    return onOkRun;
  }

  public void setOnDone(Runnable onOkRun) {
    this.onOkRun = onOkRun;
  }

  public void setParentDialog(NetAppDialogBoxSencha parent) {
    parentDialog = parent;
  }
  /**
   * The dialog is hidden before the callback runs, so the callback always sees the dialog already
   * closed.
   */
  private void handleOk() {
    parentDialog.hide();
    if(onOkRun != null)
      onOkRun.run();
  }

  /**
   * A null width or height leaves that dimension to the dialog box's own sizing. The title is
   * wrapped in a font tag and set as HTML.
   */
  public static void showError(String title, String text,Runnable onDone, String width, String height ) 
  {
    NetAppDialogBoxSencha dlg = new NetAppDialogBoxSencha(false,true);
    ErrorDialogSencha widget = new ErrorDialogSencha(text);
    widget.setParentDialog(dlg);
    widget.setOnDone(onDone);
    dlg.add(widget); 
    dlg.setHTML("<font size=3>"+title+"</font>");
    if(width != null)
    	dlg.setWidth(width);
    if(height != null)
    dlg.setHeight(height);
    // center is called both before and after show, so the box is placed again once it is displayed
    // at its final size.
    dlg.center();
    dlg.show();
    dlg.center();
    

    
  }
  /**
   * Uses the dialog's default size by passing null for both width and height.
   */
  public static void showError(String title, String text, Runnable onDone ) 
  {
	  showError(title,text,onDone,null,null);
  }

  /**
   * Passes a null height, so only the width is fixed.
   */
  public static void showError(String title, String text, Runnable onDone, String width ) 
  {
	  showError(title,text,onDone,width,null);
  }
}
