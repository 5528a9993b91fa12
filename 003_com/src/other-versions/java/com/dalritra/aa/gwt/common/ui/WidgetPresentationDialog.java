/*
 * Wraps a caller-supplied widget with OK and Cancel buttons docked along the bottom edge.
 * showDialog builds a NetAppDialogBox, creates the wrapper, links the two through setParentDialog,
 * then centers and shows the box. Either button hides that parent box and then calls the matching
 * DialogCallback method, if a callback was given. When the wrapper is attached, it sets its own
 * pixel size from the measured sizes of the user widget and the button row.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DialogBox;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

/**
 * A composite wrapper of any view provided by the user
 * The static showDialog method shows it in a dialog box.
 */
public class WidgetPresentationDialog extends Composite {
    Widget userWidget;
    Button okButton;
    Button cancelButton;
    DialogCallback callback;
    /**
     * Stays null until setParentDialog runs, and handleOk and handleCancel dereference it, so
     * anyone building the wrapper outside showDialog must set it before a button can be clicked.
     */
    NetAppDialogBox parentDialog;
    HorizontalPanel buttonPanel;
    DockLayoutPanel containerPanel;

    private final CommonGwtMessages resource = (CommonGwtMessages) GWT.create(CommonGwtMessages.class);

    protected WidgetPresentationDialog(Widget widget, DialogCallback callback) {
        this.userWidget = widget;
        this.callback = callback;

        okButton = new Button(resource.OKDialog_1());
        cancelButton = new Button(resource.CancelDialog_1());
        buttonPanel = new HorizontalPanel();
        buttonPanel.setSpacing(6);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        HorizontalPanel outerButtonPanel = new HorizontalPanel();
        outerButtonPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
        outerButtonPanel.add(buttonPanel);
        
        containerPanel = new DockLayoutPanel(Style.Unit.EM);
        // The south panel must be added before the center widget, because DockLayoutPanel refuses
        // further additions once its center is set. It is 2 EM tall.
        containerPanel.addSouth(outerButtonPanel, 2);
        containerPanel.add(userWidget);
        // This 100% size is replaced by pixel values in the attach handler.
        containerPanel.setSize("100%", "100%");
               
        buttonPanel.setSpacing(6);

        okButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleOk();
            }
        });

        cancelButton.addClickHandler(new ClickHandler() {
            public void onClick(ClickEvent event) {
                handleCancel();
            }
        });


        initWidget(containerPanel);
        
        // sets an explicit container size on attach, since that is
        // when widgets have sizes
        addAttachHandler(new AttachEvent.Handler() {
            
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    // Offset sizes are only meaningful once the widgets are attached, which is why
                    // this runs here and not in the constructor.
                    int userWidgetHeight = userWidget.getOffsetHeight();
                    int userWidgetWidth = userWidget.getOffsetWidth();
                    int buttonHeight = buttonPanel.getOffsetHeight();
                    // Measures the inner button panel, not the right-aligned outer row that holds
                    // it.
                    int buttonWidth = buttonPanel.getOffsetWidth();
                    // Heights add and widths take the larger value: a 300x200 widget over a 150x30
                    // button row gives a height of 230 and a width of 300.
                    int height = userWidgetHeight + buttonHeight;
                    int width = (userWidgetWidth > buttonWidth) ? userWidgetWidth : buttonWidth;
                    
                    System.out.println("Widget Size:"+ userWidgetHeight + "," + userWidgetWidth + "  Button Panel Height:"+buttonHeight);
                    System.out.println("Height:" +  height);
                    
                    containerPanel.setHeight(height + "px");
                    containerPanel.setWidth(width + "px");
                }
                
            }

        });
    }

    protected void handleOk () {
        // The dialog is hidden before the callback runs, so onOk sees it already closed.
        parentDialog.hide();
        if (callback != null) {
            callback.onOk();
        }
    }

    protected void handleCancel() {
        // As with OK, hiding comes first and a null callback skips the notification.
        parentDialog.hide();
        if (callback != null) {
            callback.onCancel();
        }
    }

    protected void setParentDialog(NetAppDialogBox parent) {
        this.parentDialog = parent;
    }
    
    public DialogBox getDialogBox() {
        return parentDialog;
    }

    public Widget getUserWidget () {
        return userWidget;
    }

    /** Use this to show a dialog box with a user provided widget as the center.
     * 
     * @param title- the title of the dialog box
     * @param userWidget - the user provided widget
     * @param callback - the callback implemented by the dialog user that will be called on ok or cancel
     * @return the dialog box
     */
    public static DialogBox showDialog(String title, Widget userWidget, DialogCallback callback) {
        NetAppDialogBox dlg = new NetAppDialogBox(false, true);
        WidgetPresentationDialog widget = new WidgetPresentationDialog(userWidget, callback);
        // Linking happens before the box is shown, so the buttons cannot be clicked while
        // parentDialog is still null.
        widget.setParentDialog(dlg);
        dlg.add(widget);
        dlg.setHTML(title);
        dlg.center();
        dlg.show();

        // The box is returned so the caller can hide it or change it.
        return dlg;
    }


}
