/*
 * Builds single-button dialogs that show either a block of text or a caller's widget above a rule
 * and a right-aligned OK button. The many confirm overloads fill in defaults and all end in one of
 * two five-argument methods. Those methods create the dialog box, link it to this composite, store
 * the callback, set the width in em units and centre the box. Clicking OK hides the box and then
 * runs the stored Runnable, if there is one.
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
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

public class OKDialog extends Composite {
    /**
     * Dialog width in em units, used when the caller gives none.
     */
    static final double DEFAULT_WIDTH = 20.0;
    /**
     * Declared before DEFAULT_OK because static initializers run in source order and DEFAULT_OK
     * reads its caption from this bundle.
     */
    private final static CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
    static final String DEFAULT_OK = resource.OKDialog_1(); 
    FlexTable main = new FlexTable();

    Button okButton;

    protected HorizontalPanel buttonPanel;

    Runnable onOkRun;

    NetAppDialogBox parent;

    public OKDialog(Widget widget) {
        this(widget, DEFAULT_OK);
    }

    public OKDialog(Widget widget, String okLabel) {
        initWidget(main);
        main.setWidth("100%"); //$NON-NLS-1$
        // The content goes in row 0 and row advances to 1, so setButtonPanel starts directly below
        // it.
        int row = 0;
        main.setWidget(row++, 0, widget);
        // Only this constructor replaces a null caption with the default one. The widget-based
        // confirm overloads rely on this when they pass a null label.
        if (okLabel == null) {
            okLabel = DEFAULT_OK;
        }
        okButton = new Button(okLabel);
        setButtonPanel(row);
    }

    public OKDialog(String text) {
        this(text, DEFAULT_OK);
    }

    public OKDialog(String text, String okLabel) {
        initWidget(main);
        main.setWidth("100%"); //$NON-NLS-1$
        int row = 0;
        HTML mainText = new HTML(text);
        mainText.setWordWrap(true);
        main.setWidget(row++, 0, mainText );
        okButton = new Button(okLabel);
        setButtonPanel(row);
    }

    public void enableOk(boolean enabled) {
        okButton.setEnabled(enabled);
    }

    /**
     * Takes the first free row: the rule goes there and the buttons go in the next row, so with
     * row 1 the rule lands at 1 and the buttons at 2. It is protected so that subclasses can reuse
     * the layout and add to buttonPanel.
     */
    protected void setButtonPanel(int row) {
        buttonPanel = new HorizontalPanel();
        
        buttonPanel.setSpacing(6);
        main.setWidget(row, 0, new HTML("<hr>")); //$NON-NLS-1$
        main.getFlexCellFormatter().setColSpan(row, 0, 1);
        row++;

        buttonPanel.add(okButton);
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

    }

    public Runnable getOnOkRun() {
        return onOkRun;
    }

    public void setOnOkRun(Runnable onOkRun) {
        this.onOkRun = onOkRun;
    }

    /**
     * Overrides Widget.getParent with a covariant return type. It returns the dialog box stored by
     * setParent, not the widget-tree parent, and is null until setParent is called.
     */
    @Override
    public NetAppDialogBox getParent() {
        return parent;
    }

    public void setParent(NetAppDialogBox parent) {
        this.parent = parent;
    }

    private void handleOk() {
        // setParent must have been called before OK is clicked, and the box is hidden before the
        // callback runs.
        parent.hide();
        if (onOkRun != null) {
            onOkRun.run();
        }
    }

    /**
     * Passes null for the callback, so OK only closes the dialog.
     */
    public static void confirm(String title, String text) {
        OKDialog.confirm(title, text, null, DEFAULT_OK, DEFAULT_WIDTH );
    }
    
    public static void confirm(String title, String text, double width) {
        OKDialog.confirm(title, text, null, DEFAULT_OK, width);
    }
    
    public static void confirm(String title, Widget widget) {
        OKDialog.confirm(title, widget, DEFAULT_WIDTH);
    }
    
    /**
     * A call with four arguments and null as the third resolves to the Widget, String, double
     * overload. The null becomes the OK label, and the widget constructor replaces it with the
     * default caption.
     */
    public static void confirm(String title, Widget widget, double width) {
        OKDialog.confirm(title, widget, null, width);
    }
    
    public static void confirm(String title, Widget widget, String okLabel) {
        OKDialog.confirm(title, widget, null, okLabel, DEFAULT_WIDTH);
    }
    
    public static void confirm(String title, Widget widget, String okLabel, double width) {
        OKDialog.confirm(title, widget, null, okLabel, width);
    }

    public static void confirm(String title, String text, final Runnable onYes) {
        OKDialog.confirm(title, text, onYes, DEFAULT_OK, DEFAULT_WIDTH);
    }

    public static void confirm(String title, String text, final Runnable onYes, String okLabel) {
        OKDialog.confirm(title, text, onYes, okLabel, DEFAULT_WIDTH );
    }
    public static void confirm(String title, String text, final Runnable onYes, String okLabel, double width) {
        final NetAppDialogBox dlg = new NetAppDialogBox(false, true );
        final OKDialog widget = new OKDialog(text, okLabel);
        dlg.setWidget(widget);
        widget.setParent(dlg);
        widget.setOnOkRun(onYes);
        // Concatenating a double keeps its decimal point, so the default width becomes 20.0em.
        dlg.setWidth(width + "em");
        dlg.setHTML(title);
        dlg.center();
        dlg.show();
    }

    public static void confirm(String title, Widget displayWidget, final Runnable onYes) {
        OKDialog.confirm(title, displayWidget, onYes, DEFAULT_OK, DEFAULT_WIDTH);
    }

    public static void confirm(String title, Widget displayWidget, final Runnable onYes, String okLabel) {
        OKDialog.confirm(title, displayWidget, onYes , okLabel, DEFAULT_WIDTH);
    }
    
    public static void confirm(String title, Widget displayWidget, final Runnable onYes, String okLabel, double width) {
        final NetAppDialogBox dlg = new NetAppDialogBox(false, true);
        final OKDialog widget = new OKDialog(displayWidget, okLabel);
        dlg.setWidget(widget);
        widget.setParent(dlg);
        widget.setOnOkRun(onYes);
        dlg.setWidth(width + "em");
        dlg.setHTML(title);
        dlg.center();
        dlg.show();
    }

}
