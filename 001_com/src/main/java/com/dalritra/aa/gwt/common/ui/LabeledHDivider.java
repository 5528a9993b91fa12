/*
 * Draws a horizontal divider with a caption on its left, laid out as one FlexTable row. The
 * caption cell does not wrap, and the rule cell takes 100% width, so the rule fills whatever the
 * caption leaves.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FlexTable;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;

public class LabeledHDivider extends Composite{

  HTML label = null;
  
  /**
   * A non-breaking space is appended so the caption does not touch the rule. Cell padding and
   * spacing are set to zero only in this constructor.
   */
  public LabeledHDivider(String labelString){
    FlexTable container = new FlexTable();
    container.setWidth("100%");
    label = new HTML(labelString+"&nbsp;");
    HTML hr = new HTML("<hr />");
    hr.setWidth("100%");
  
    container.setWidget(0, 0, label);
    container.setWidget(0, 1, hr);
    container.getFlexCellFormatter().setAlignment(0, 0, 
        HasHorizontalAlignment.ALIGN_LEFT, 
        HasVerticalAlignment.ALIGN_MIDDLE);
    container.getFlexCellFormatter().setWordWrap(0, 0, false);
    container.getFlexCellFormatter().setWidth(0, 1, "100%");
    initWidget(container);
    container.setCellPadding(0);
    container.setCellSpacing(0);
  }
  
  /**
   * The caption here is any widget. label stays null and the table width is not set, so
   * setLabelText has no effect on dividers built this way.
   */
  public LabeledHDivider(Widget widget){
    FlexTable container = new FlexTable();
    HTML hr = new HTML("<hr />");
    hr.setWidth("100%");
  
    container.setWidget(0, 0, widget);
    container.setWidget(0, 1, hr);
    container.getFlexCellFormatter().setWordWrap(0, 0, false);
    container.getFlexCellFormatter().setWidth(0, 1, "100%");
    initWidget(container);
  }

  
  /**
   * setText treats the string as plain text, so it replaces the caption without the trailing
   * non-breaking space.
   */
  public void setLabelText(String string) {
    if(label != null)
      label.setText(string);
  }
}
