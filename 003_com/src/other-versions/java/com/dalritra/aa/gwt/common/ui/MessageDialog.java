/*
 * Builds and shows an OK/Cancel message box. The composite lays out the message, a rule and a
 * right-aligned button row in a single-column table. Each button hides the owning dialog box and
 * then tells the callback which one was chosen. showMessageDialog wires the composite to a new
 * centred dialog box; without it, setParentDialog must be called before any button is clicked.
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
     * Receives onOk or onCancel; when it is null, the buttons only close the dialog.
     */
    DialogCallback onOkRun;

    NetAppDialogBox parentDialog;

    public MessageDialog(String text) {
        initWidget(main);
        int row = 0;
        // Row 0 holds the message as HTML, row 1 a horizontal rule and row 2 the buttons.
        main.setWidget(row, 0, new HTML(text));
        
        HorizontalPanel buttonPanel = new HorizontalPanel();

        buttonPanel.setSpacing(6);
        row++;
        main.setWidget(row, 0, new HTML("<hr>")); //$NON-NLS-1$
        main.getFlexCellFormatter().setColSpan(row, 0, 1);
        row++;

        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        main.setWidget(row, 0, buttonPanel);
        main.getFlexCellFormatter().setWidth(row, 0, "100%"); //$NON-NLS-1$
        main.getFlexCellFormatter().setColSpan(row, 0, 1);
        main.getFlexCellFormatter().setHorizontalAlignment(row, 0, HasHorizontalAlignment.ALIGN_RIGHT);

        okButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                handleOk();
            }
        });

        cancelButton.addClickHandler(new ClickHandler() {

            @Override
            public void onClick(ClickEvent event) {
                handleCancel();
            }
        });
    }

    private void handleCancel() {
        // The dialog is hidden before the callback runs, so a callback that opens another dialog
        // does so after this one is gone.
        parentDialog.hide();
        if (onOkRun != null) {
            onOkRun.onCancel();
        }
    }

    public DialogCallback getOnOkRun() {
        return onOkRun;
    }

    public void setOnDone(DialogCallback onOkRun) {
        this.onOkRun = onOkRun;
    }

    public void setParentDialog(NetAppDialogBox parent) {
        this.parentDialog = parent;
    }

    private void handleOk() {
        parentDialog.hide();
        if (onOkRun != null) {
            onOkRun.onOk();
        }
    }

    public static void showMessageDialog(String title, String text, final DialogCallback onDone) {
        final NetAppDialogBox dlg = new NetAppDialogBox(false, true);
        final MessageDialog widget = new MessageDialog(text);
        widget.setParentDialog(dlg);
        widget.setOnDone(onDone);
        dlg.add(widget);
        // The title is set as HTML, like the message body.
        dlg.setHTML(title);
        dlg.center();
        dlg.show();
    }
}
