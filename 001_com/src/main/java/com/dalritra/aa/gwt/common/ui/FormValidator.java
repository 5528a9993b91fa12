/*
 * Checks the widgets held by an HTMLTable or ComplexPanel. Each widget that implements
 * InputValidation gets the error style when validateContent fails, and loses it when validation
 * passes. Focus moves to the first failing widget that is also a FocusWidget. Only direct children
 * are checked: the nested recursivePopulateText call has the static type Widget, so it resolves to
 * the empty private overload.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Widget;

public class FormValidator {
  String errorStyle;
  /**
   * Set to false once focus has been given, so one validator instance moves focus at most once in
   * its lifetime.
   */
  boolean isFirstError = true;
  public  FormValidator(){
    this("LOEM-ErrorStyle");
  }
  public  FormValidator(String errorStyle){
    this.errorStyle = errorStyle;
  }
  private String getErrorStyle(Widget w){
    return errorStyle;
  }

  public void recursivePopulateText(HTMLTable table){
    int rowCount = table.getRowCount();
    for(int i=0;i<rowCount;i++){
      int colCount = table.getCellCount(i);
      for(int j=0;j<colCount;j++){
        Widget widget = table.getWidget(i, j);
        if(widget != null){
          handleWidget(widget);
          recursivePopulateText(widget); 
        }
      }
    }
  }

/**
 * Non-focusable failing widgets are styled but do not use up the first-error focus, so a later
 * focusable failure still receives it.
 */
private void handleWidget(Widget widget) {
  if(widget instanceof InputValidation){
    InputValidation iv = (InputValidation)widget;
    String errorStyleToUse =  getErrorStyle(widget);
    if(iv.validateContent()){
      widget.removeStyleName(errorStyleToUse);
    }else{
      widget.addStyleName(errorStyleToUse);
      if (isFirstError) {
        if (widget instanceof FocusWidget) {
          final FocusWidget fw = (FocusWidget) widget;
          isFirstError = false;
          fw.setFocus(true);
        }
      }
    }
  }
}
  /**
   * Chosen for every argument whose static type is Widget, so calls with such arguments never
   * recurse.
   */
  private void recursivePopulateText(Widget w){}
  public void recursivePopulateText(ComplexPanel panel){
    int count =panel.getWidgetCount();
    for(int i=0;i<count;i++){
      Widget widget = panel.getWidget(i);
  	  handleWidget(widget);
  	  recursivePopulateText(widget); 

    }
  }
}
