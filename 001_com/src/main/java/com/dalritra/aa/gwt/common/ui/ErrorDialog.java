/*
 * Lays out an HTML message, a horizontal rule and a right-aligned OK button in three rows of a
 * FlexTable. showError wraps it in a NetAppDialogBox, links the box as the parent dialog, applies
 * any given size and shows it centered. Clicking OK first hides that parent dialog and then runs
 * the optional callback.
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

/**
 * A panel that contains an error message (HTML) and an OK button.
 *
 */
public class ErrorDialog extends Composite
{
  private final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);

  FlexTable main = new FlexTable();
  Button okButton = new Button(resource.OKDialog_1());

  Runnable onOkRun;

  NetAppDialogBox parentDialog;

  public ErrorDialog(String text) {
    super();

    initWidget(main);
    int row = 0;
    // The text is interpreted as HTML, so any markup in it is rendered rather than shown
    // literally.
    main.setWidget(row, 0, new HTML(text));
    HorizontalPanel buttonPanel = new HorizontalPanel();
    buttonPanel.setSpacing(6);
    row++;
    main.setWidget(row, 0, new HTML("<hr>"));
    main.getFlexCellFormatter().setColSpan(row, 0, 1);
    row++;

    buttonPanel.add(okButton);
    main.setWidget(row, 0, buttonPanel);
    // The full-width cell with right alignment pushes the button panel to the right edge.
    main.getFlexCellFormatter().setWidth(row, 0, "100%");
    main.getFlexCellFormatter().setColSpan(row, 0, 1);
    main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);

    okButton.addClickHandler(new ClickHandler() {
      @Override
      public void onClick(ClickEvent event) {
        handleOk();
      }
    });
  }

  public Runnable getOnOkRun() {
    return onOkRun;
  }

  public void setOnDone(Runnable onOkRun) {
    this.onOkRun = onOkRun;
  }

  public void setParentDialog(NetAppDialogBox parent) {
    this.parentDialog = parent;
  }

  /**
   * parentDialog must have been set before OK is clicked, because it is used here without a null
   * check; showError always sets it. The callback runs only after the hide.
   */
  private void handleOk() {
    parentDialog.hide();
    if (onOkRun != null) {
      onOkRun.run();
    }
  }

  public static void showError(String title, String text, Runnable onDone, 
      String width, String height) {
    NetAppDialogBox dlg = new NetAppDialogBox(false, true);
    final ErrorDialog widget = new ErrorDialog(text);
    widget.setParentDialog(dlg);
    widget.setOnDone(onDone);
    dlg.add(widget);
    dlg.setHTML(title);
    // A null width or height leaves that dimension to the dialog box's own sizing.
    if (width != null) {
      dlg.setWidth(width);
    }
    if (height != null) {
      dlg.setHeight(height);
    }
    dlg.center();
    dlg.show();
  }

  public static void showError(String title, String text, Runnable onDone) {
    showError(title, text, onDone, null, null);
  }
  
  public static void showError(String title, String text, Runnable onDone, String width) {
    showError(title, text, onDone, width, null);
  }
}
