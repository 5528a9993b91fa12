package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A variation of the base TabLayoutPanel which marks its tabs with positional
 * and selection style names so they can be presented overlapping.
 */
public class OverlappingTabPanel extends TabLayoutPanel {
    
    /**
     * Markers for the first, middle, and last items, plus the "before selected"
     * marker to, in combination with the selected tab, produce overlapping
     * presentation.
     */
    public static String FIRST_STYLE = "first", MID_STYLE = "mid", LAST_STYLE = "last", BEFORE_STYLE = "before";
    
    /**
     * Markers for the selected first, middle and last tabs.
     */
    public static String FIRST_SELECTED_STYLE = "selected-first", MID_SELECTED_STYLE = "selected-mid", LAST_SELECTED_STYLE = "selected-last";
    
    /**
     * Chooses the handler in the constructor: false uses StyleHandler, true uses StyleHandlerIE9.
     */
    boolean useSimpleTabs = false;
    
    /**
     * Prevent multiple downloads.
     */
    boolean initializedImages = false;
    
    protected class StyleHandler implements BeforeSelectionHandler<Integer>, SelectionHandler<Integer>, AttachEvent.Handler {
        /** Before we lose focus, set things back to deselected state. */ 
        public void onBeforeSelection(BeforeSelectionEvent<Integer> event) {
            if (event.getSource() instanceof OverlappingTabPanel) {
                // We don't loop over all entries, just unmark the current one.
                int curSel = getSelectedIndex();
                if (curSel >= 0) {
                    // Style names go on the parent of the label widget, the tab wrapper, not on
                    // the label itself.
                    Widget tabWidget = OverlappingTabPanel.this.getTabWidget(curSel).getParent();
                    // The last-tab check comes before the first-tab check, so in a single-tab
                    // panel index 0 gets the last style.
                    if (curSel == (OverlappingTabPanel.this.getWidgetCount() - 1)) {
                        tabWidget.removeStyleDependentName(LAST_SELECTED_STYLE);
                    } else if (curSel == 0) {
                        tabWidget.removeStyleDependentName(FIRST_SELECTED_STYLE);
                    } else {
                        tabWidget.removeStyleDependentName(MID_SELECTED_STYLE);
                    }
                    // Unmark the previous tab
                    if (curSel != 0)
                        getTabWidget(curSel-1).getParent().removeStyleDependentName(BEFORE_STYLE);
                }
            }
        }
        
        public void onSelection(SelectionEvent<Integer> event) {
            if (event.getSource() instanceof OverlappingTabPanel) {
                // Mark the newly selected tab and the tab before it.
                int sel = event.getSelectedItem();
                Widget tabWidget = OverlappingTabPanel.this.getTabWidget(sel).getParent();
                // Selection styles are added only while attached. Before attach, setupStyles marks
                // the selected tab when the attach event fires.
                if (OverlappingTabPanel.this.isAttached()) {
                    if (sel == (OverlappingTabPanel.this.getWidgetCount() - 1)) {
                        tabWidget.addStyleDependentName(LAST_SELECTED_STYLE);
                    } else if (sel == 0) {
                        tabWidget.addStyleDependentName(FIRST_SELECTED_STYLE);
                    } else {
                        tabWidget.addStyleDependentName(MID_SELECTED_STYLE);
                    }
                    // Mark the previous tab
                    if (sel != 0)
                        getTabWidget(sel-1).getParent().addStyleDependentName(BEFORE_STYLE);
                }
            }
        }
        
        /**
         * Initialize styles
         */
        public void onAttachOrDetach(AttachEvent event) {
            // Runs on both attach and detach, so styles are applied again whenever the panel is
            // reattached.
            if (event.getSource() instanceof OverlappingTabPanel) {
                setupStyles();
            }
        }
        
        public void setupStyles() {
            // For all tabs... mark their positional styling.
            int selected = getSelectedIndex();
            // Every tab gets exactly one positional marker, and the selected tab also gets a
            // selected marker. BEFORE_STYLE is not set here.
            for (int i=0; i < getWidgetCount(); i++) {
                //
                // Additional attach style, set width of tab based on
                // word length.
                //
                Widget labelWidget = getTabWidget(i);
                setTabWidth(labelWidget);
                //
                // Mark this tab. This sets the correct background
                // style for overlapping tabs.
                //
                Widget tabWidget = labelWidget.getParent();
                // As in the selection handlers, last is tested first, so a lone tab counts as
                // last.
                if (i == (getWidgetCount() - 1))
                    tabWidget.addStyleDependentName(LAST_STYLE);
                else if (i == 0)
                    tabWidget.addStyleDependentName(FIRST_STYLE);
                else
                    tabWidget.addStyleDependentName(MID_STYLE);
                // Mark the selected tab as well.
                if (i == selected) {
                    if (i == (getWidgetCount() - 1))
                        tabWidget.addStyleDependentName(LAST_SELECTED_STYLE);
                    else if (i == 0)
                        tabWidget.addStyleDependentName(FIRST_SELECTED_STYLE);
                    else
                        tabWidget.addStyleDependentName(MID_SELECTED_STYLE);
                }
            }
        }
    }
    
    protected class StyleHandlerIE9 implements AttachEvent.Handler {
        public void onAttachOrDetach(AttachEvent event) {
            if (event.getSource() instanceof OverlappingTabPanel) {
                for (int i = 0; i < OverlappingTabPanel.this.getWidgetCount(); i++) {
                    Widget labelWidget = OverlappingTabPanel.this.getTabWidget(i);
                    // adjust tab width
                    setTabWidth(labelWidget);
                    //
                    // Mark this tab with the simple tab style.
                    //
                    Widget tabWidget = labelWidget.getParent();
                    // Replacing the primary style name drops the default tab styling, and with it
                    // the positional markers.
                    tabWidget.setStylePrimaryName("gwt-TabLayoutPanelTab-ie9");
                }
            }
        }
    }
    
    StyleHandler styleHandler;
    
    StyleHandlerIE9 styleHandlerIE9;

    
    public OverlappingTabPanel(double barHeight, Style.Unit barUnit) {
        super(barHeight, barUnit);
        // Pre-cache the tab images
        initTabImages();
        String userAgent = MiscUIUtils.getUserAgent();
        if ((userAgent.contains("Trident/5.0")) || (userAgent.contains("Trident/4.0"))) {
        }
        if (!useSimpleTabs) {
            // One handler covers before-selection, selection and
            // attach/detach.
            styleHandler = new StyleHandler();
            this.addBeforeSelectionHandler(styleHandler);
            this.addSelectionHandler(styleHandler);
            this.addAttachHandler(styleHandler);
        } else {
            styleHandlerIE9 = new StyleHandlerIE9();
            this.addAttachHandler(styleHandlerIE9);
        }
    }
    
    private void setTabWidth(Widget labelWidget) {
        // Set up width for label
        if (labelWidget instanceof Label) {
            Label l = (Label) labelWidget;
            // Width is label length times weight, in em. For example, 12 characters use 0.65 and
            // give 7.8EM; 5 characters keep 0.75 and give 3.75EM.
            int labelLength = l.getText().length();
            String locale = LocaleInfo.getCurrentLocale().getLocaleName();
            double weight = 0.75;
            // Change to ch, jp fonts
            if ((locale.equals("ja_JP")) || (locale.equals("zh_CN"))) {
                // For ja_JP and zh_CN the weight depends only on length: 3 characters use 2.0 and
                // give 6.0EM, 8 or more use 1.1. Any label containing "RR" uses 1.2, whatever its
                // length.
                weight = 1.6;
                if (labelLength < 4) {
                    weight = 2.0;
                } else if (labelLength < 6) {
                    weight = 1.6;
                } else if (labelLength < 8) {
                    weight = 1.4;
                } else {
                    weight = 1.1;
                }
                // RR text is very squished if not adjusted by hand.
                if (l.getText().contains("RR"))
                    weight = 1.2;
                // Only these locales also fix the label height and bottom-align every tab.
                l.setHeight("1.2EM");
                updateCSS();
            } else {
                // Longer labels get smaller weights. Labels of 8 characters or fewer keep 0.75.
                if (labelLength > 20) {
                    weight = 0.55;
                } else if (labelLength > 16) {
                    weight = 0.6;
                } else if (labelLength > 10) {
                    weight = 0.65;
                } else if (labelLength > 8) {
                    weight = 0.7;
                }
            }
            l.setWidth(((labelLength) * weight) + "EM");
        }
    }
    
    /**
     * Updates all the tabs by hacking them directly instead of by css
     */
    private void updateCSS() {
        // Align each tab to the bottom
        int tabs = getWidgetCount();
        for (int i = 0; i < tabs; i++) {
            getTabWidget(i).getElement().getStyle().setVerticalAlign(
                    Style.VerticalAlign.BOTTOM);
        }
    }

    private void initTabImages() {
        // The flag limits prefetching to once per panel instance.
        if (!initializedImages) {
            Image.prefetch("images/tab-unselected-before.png");
            Image.prefetch("images/tab-unselected-mid.png");
            Image.prefetch("images/tab-unselected-last.png");
            Image.prefetch("images/tab-selected-mid.png");
            Image.prefetch("images/tab-selected-last.png");
            initializedImages = true;
        }
    }
}
