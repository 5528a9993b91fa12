/*
 * Extends the OK dialog with a cancel button, added after OK in the inherited button panel, and
 * records whether cancel was pressed. Cancelling hides the dialog held in the inherited parent
 * field and does not run the OK action. The static confirm overloads fill in default labels and
 * width, then build a NetAppDialogBox, install the dialog, link it as parent, register the
 * Runnable as the OK action and show it centered. They return the dialog so callers can later read
 * isCancelled.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

/**
 * An OK dialog with an additional cancel button. Cancelling hides the parent
 * dialog and marks this dialog as cancelled.
 */
public class ConfimDialog extends OKDialog
{
  private static final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
  static final String DEFAULT_CANCEL = resource.CancelDialog_1();

  Button cancelButton;
  /**
   * This is never reset, so one cancel click leaves isCancelled true for the rest of the
   * instance's life.
   */
  boolean cancelled = false;

  public ConfimDialog(String text) {
    this(text, DEFAULT_OK, DEFAULT_CANCEL);
  }
  /**
   * The parent constructor builds the OK button panel first, and addCancelButton then appends
   * cancel after OK.
   */
  public ConfimDialog(String text, String okLabel, String cancelLabel) {
    super(text, okLabel);
    addCancelButton(cancelLabel);
  }

  public ConfimDialog(Widget widget) {
    this(widget, DEFAULT_OK, DEFAULT_CANCEL);
  }
  public ConfimDialog(Widget widget, String okLabel, String cancelLabel) {
    super(widget, okLabel);
    addCancelButton(cancelLabel);
  }

  private void addCancelButton(String label) {
    cancelButton = new Button(label);
    buttonPanel.add(cancelButton);
    cancelButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        handleCancel();
      }
    });
  }

  public void enableCancel(boolean enabled) {
    cancelButton.setEnabled(enabled);
  }

  private void handleCancel() {
    // The flag is set before the hide call, so it is already true by the time the dialog is
    // hidden.
    cancelled = true;
    parent.hide();
  }

  public boolean isCancelled() {
    return cancelled;
  }


  /**
   * Tab numbering starts at 2 here, not at 1.
   */
  @Override
  public int setTabOrder() {
    return setTabOrder(2);
  }

  /**
   * OK gets the start index and cancel the next one, so the result is always 2. For example, a
   * start of 2 gives OK 2 and cancel 3.
   */
  @Override
  public int setTabOrder(int startTabIndex) {
    int index = startTabIndex;
    okButton.setTabIndex(index++);
    cancelButton.setTabIndex(index++);

    return (index - startTabIndex);
  }

  public static ConfimDialog confirm(String title, String text, Runnable onYes) {
    return confirm(title, text, onYes, DEFAULT_OK, DEFAULT_CANCEL, DEFAULT_WIDTH);
  }

  public static ConfimDialog confirm(String title, String text, Runnable onYes, String okLabel, String cancelLabel) {
    return confirm(title, text, onYes, okLabel, cancelLabel, DEFAULT_WIDTH);
  }

  /**
   * The width is a number of em units, so 30.0 becomes the CSS width "30.0em". It is applied
   * before centering. Tab order is set both before and after the width; both calls assign the same
   * indexes.
   */
  public static ConfimDialog confirm(String title, String text, Runnable onYes, String okLabel, String cancelLabel, double width) {
    final NetAppDialogBox dlg = new NetAppDialogBox(false, true);
    final ConfimDialog widget = new ConfimDialog(text, okLabel, cancelLabel);
    dlg.setWidget(widget);
    widget.setTabOrder();
    widget.setParent(dlg);
    widget.setOnOkRun(onYes);
    widget.setWidth(width + "em");
    widget.setTabOrder();
    dlg.setInitialFocus(widget.okButton);
    dlg.setHTML(title);
    dlg.center();
    dlg.show();
    return widget;
  }

  public static ConfimDialog confirm(String title, Widget displayWidget, Runnable onYes) {
    return confirm(title, displayWidget, onYes, DEFAULT_OK, DEFAULT_CANCEL, DEFAULT_WIDTH);
  }
  
  public static ConfimDialog confirm(String title, Widget displayWidget, Runnable onYes, double width) {
    return confirm(title, displayWidget, onYes, DEFAULT_OK, DEFAULT_CANCEL, width);
  }

  public static ConfimDialog confirm(String title, Widget displayWidget, Runnable onYes, String okLabel, String cancelLabel) {
    return confirm(title, displayWidget, onYes, okLabel, cancelLabel, DEFAULT_WIDTH);
  }

  /**
   * Unlike the text variant, the width is set only after center and show. Centering is therefore
   * computed on the size the dialog had before the em width applies.
   */
  public static ConfimDialog confirm(String title, Widget displayWidget, Runnable onYes, String okLabel, String cancelLabel, double width) {
    final NetAppDialogBox dlg = new NetAppDialogBox(false, true);
    final ConfimDialog widget = new ConfimDialog(displayWidget, okLabel, cancelLabel);
    dlg.setWidget(widget);
    widget.setTabOrder();
    dlg.setInitialFocus(widget.okButton);
 
    widget.setParent(dlg);
    widget.setOnOkRun(onYes);
    dlg.setHTML(title);
    dlg.center();
    dlg.show();
    widget.setWidth(width + "em");
    return widget;
  }
}
