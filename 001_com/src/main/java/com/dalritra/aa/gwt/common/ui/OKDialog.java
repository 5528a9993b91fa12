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

/**
 * Provides a simple confirm dialog box and populates it with an HTML widget
 * or any widget you want.
 */
public class OKDialog extends Composite implements HasTabOrder {

    //
    // CONSTANTS
    //

    static final double DEFAULT_WIDTH = 20.0; // in em

    /**
     * Messages are created once for the class, and DEFAULT_OK is read when the class initializes.
     */
    private static final CommonGwtMessages resource = (CommonGwtMessages) GWT.create(CommonGwtMessages.class);

    static final String DEFAULT_OK = resource.OKDialog_1();

    //
    // MEMBERS
    //

    FlexTable main = new FlexTable();


    /**
     * The Ok button takes the action.
     */
    protected Button okButton;

    /**
     * The buttons are placed here.
     */
    protected HorizontalPanel buttonPanel;

    /**
     * Run after the dialog is hidden when the OK button is clicked.
     */
    Runnable onOkRun;

    /**
     * We remember the parent dialog so we can control it during button clicks.
     */
    NetAppDialogBox parent;

    //
    // CONSTRUCTORS
    //

    /**
     * Create an OKDialog based on the widget, with the default OK button
     * label.
     * 
     * @param widget
     *            - the widget to display
     */
    public OKDialog(Widget widget) {
        this(widget, DEFAULT_OK);
    }

    /**
     * Create an OKDialog based on the widget.
     * 
     * @param widget
     *            - the widget to display
     * @param okLabel
     *            what to show as OK button text, the default label if null.
     */
    public OKDialog(Widget widget, String okLabel) {
        super();
        initWidget(main);
        main.setWidth("100%");
        int row = 0;
        // The content always sits in row 0 and the buttons in a later row.
        main.setWidget(row++, 0, widget);
        if (okLabel == null)
            okLabel = DEFAULT_OK;
        okButton = new Button(okLabel);
        // The tooltip is set only in this constructor, not in the text constructor.
        okButton.setTitle(okLabel);
        setButtonPanel(row);
    }

    /**
     * Create an OKDialog based on an HTML widget with the passed text as
     * pre-formatted html and an Ok button.
     * 
     * @param text
     *            the HTML for the text label, null not OK.
     */
    public OKDialog(String text) {
        this(text, DEFAULT_OK);
    }

    /**
     * Create an OKDialog based on an HTML widget with the passed text as
     * pre-formatted html and an Ok button.
     * 
     * @param text
     *            the HTML for the text label, null not OK.
     * @param okLabel
     *            text for ok button, the default label if null.
     */
    public OKDialog(String text, String okLabel) {
        super();
        initWidget(main);
        main.setWidth("100%");
        int row = 0;
        HTML mainText = new HTML(text);
        mainText.setWordWrap(true);
        main.setWidget(row++, 0, mainText);

        if (okLabel == null)
            okLabel = DEFAULT_OK;
        okButton = new Button(okLabel);
        setButtonPanel(row);
    }

    public void enableOk(boolean enabled) {
        this.okButton.setEnabled(enabled);
    }

    /**
     * Receives the row after the content (1). That row's colspan is set, and the button panel goes
     * one row lower, at row 2, aligned right.
     */
    protected void setButtonPanel(int row) {
        buttonPanel = new HorizontalPanel();
        buttonPanel.setSpacing(6);
        // full width of row
        main.getFlexCellFormatter().setColSpan(row, 0, 1);
        row++;
        buttonPanel.add(okButton);
        main.setWidget(row, 0, buttonPanel);
        // button panel in each row is 100% and 1 col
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

    //
    // HELPERS
    //

    public Runnable getOnOkRun() {
        return onOkRun;
    }

    public void setOnOkRun(Runnable onOk) {
        this.onOkRun = onOk;
    }

    public NetAppDialogBox getParent() {
        return parent;
    }

    public void setParent(NetAppDialogBox parent) {
        this.parent = parent;
    }

    /** The OK button click - do parent hide and run ourselves if there */
    private void handleOk() {
        // The dialog is hidden before onOkRun runs, so the runnable starts with this dialog
        // already closed. parent must be set before a click, as confirm does.
        parent.hide();
        if (onOkRun != null)
            onOkRun.run();
    }

    public void setFocusOk() {
        okButton.setFocus(true);
    }

    //
    // ALERT DISPLAY AND CALL METHODS
    //

    public static OKDialog confirm(String title, String text) {
        // With no runnable, OK only closes the dialog.
        return confirm(title, text, null, DEFAULT_OK, DEFAULT_WIDTH);
    }

    public static OKDialog confirm(String title, String text, double width) {
        return confirm(title, text, null, DEFAULT_OK, width);
    }

    public static OKDialog confirm(String title, Widget widget) {
        return confirm(title, widget, DEFAULT_WIDTH);
    }

    public static OKDialog confirm(String title, Widget widget, double width) {
        return confirm(title, widget, null, width);
    }

    public static OKDialog confirm(String title, Widget widget, String okLabel) {
        return confirm(title, widget, null, okLabel, DEFAULT_WIDTH);
    }

    public static OKDialog confirm(String title, Widget widget, String okLabel, double width) {
        return confirm(title, widget, null, okLabel, width);
    }

    public static OKDialog confirm(String title, String text, Runnable onYes) {
        return confirm(title, text, onYes, DEFAULT_OK, DEFAULT_WIDTH);
    }

    public static OKDialog confirm(String title, String text, Runnable onYes, String okLabel) {
        return confirm(title, text, onYes, okLabel, DEFAULT_WIDTH);
    }

    public static OKDialog confirm(String title, String text, Runnable onYes, String okLabel, double width) {
        // setWidget already calls setTabOrder through HasTabOrder, and it is called again below.
        // The initial focus is stored before showing so the helper created in show can use it.
        NetAppDialogBox dlg = new NetAppDialogBox(false, true);
        OKDialog widget = new OKDialog(text, okLabel);
        dlg.setWidget(widget);
        widget.setParent(dlg);
        widget.setOnOkRun(onYes);
        // The width is in em; the default 20.0 gives "20.0em".
        widget.setWidth(width + "em");
        widget.setTabOrder();
        dlg.setInitialFocus(widget.okButton);
        dlg.setHTML(title);
        // GWT's center() shows the popup, and the show() that follows runs the focus setup again.
        dlg.center();
        dlg.show();
        widget.setFocus();
        return widget;
    }

    public static OKDialog confirm(String title, Widget displayWidget, Runnable onYes) {
        return confirm(title, displayWidget, onYes, DEFAULT_OK, DEFAULT_WIDTH);
    }

    public static OKDialog confirm(String title, Widget displayWidget, Runnable onYes, String okLabel) {
        return confirm(title, displayWidget, onYes, okLabel, DEFAULT_WIDTH);
    }

    public static OKDialog confirm(String title, Widget displayWidget, Runnable onYes, String okLabel, double width) {
        // Same steps and order as the text version, but it wraps the given widget.
        NetAppDialogBox dlg = new NetAppDialogBox(false, true);
        OKDialog widget = new OKDialog(displayWidget, okLabel);
        dlg.setWidget(widget);
        widget.setParent(dlg);
        widget.setOnOkRun(onYes);
        widget.setWidth(width + "em");
        widget.setTabOrder();
        dlg.setInitialFocus(widget.okButton);
        dlg.setHTML(title);
        dlg.center();
        dlg.show();
        widget.setFocus();
        return widget;
    }

    //
    //
    // TAB HANDLING

    /**
     * Put the focus on the OK button.
     */
    public void setFocus() {
            okButton.setFocus(true);
    }

    /**
     * Go through the tab order statements in a specific order for this dialog.
     */
    public int setTabOrder() {
        // Numbering starts at 0. The OK button is the only entry, so this returns 1.
        return setTabOrder(0);
    }
    
    public int setTabOrder(int startTabIndex) {
        int index = startTabIndex;
        okButton.setTabIndex(index++);
        return (index - startTabIndex);
    }
}
