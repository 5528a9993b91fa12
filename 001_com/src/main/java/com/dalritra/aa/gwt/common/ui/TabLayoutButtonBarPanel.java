/*
 * Styles a tab layout panel's tabs as a segmented button bar, giving each tab a position style
 * (first, mid or last) and a matching selected style. The constructor registers one of two inner
 * handlers. StyleHandler keeps the selected style in step with selection: the before-selection
 * event clears it from the outgoing tab while the selected index still names that tab, and the
 * selection event then adds it to the new tab. On attach and detach, StyleHandler restyles the tab
 * bar and rebuilds every tab's styles through setupStyles. StyleHandlerIE9 only sizes the tabs and
 * sets a flat style. setTabWidth sizes text tabs from their character count and the current
 * locale.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionEvent;
import com.google.gwt.event.logical.shared.BeforeSelectionHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.i18n.client.LocaleInfo;
import com.google.gwt.user.client.ui.FlowPanel;
import com.google.gwt.user.client.ui.HasWidgets;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.LayoutPanel;
import com.google.gwt.user.client.ui.TabLayoutPanel;
import com.google.gwt.user.client.ui.Widget;

import java.util.Iterator;

/** Instances of this widget behave similarly to {@link TabLayoutPanel}, except that
 * the tabs get button styles for first, middle, last and selected tabs.
 * 
 * Tab widths are only calculated for text based tabs ({@link Label}).
 */
public class TabLayoutButtonBarPanel extends TabLayoutPanel {
    /**
     * Suffixes for addStyleDependentName, chosen by a tab's index. Once setupStyles has set the
     * primary name, FIRST_STYLE on a tab's wrapper gives the class
     * "gwt-TabLayoutPanelTab-button-first".
     */
    public static String FIRST_STYLE="first";
    public static String MID_STYLE="mid";
    public static String LAST_STYLE="last";

    /**
     * Removed from the tab just before the previously selected one when the selection moves.
     */
    public static String BEFORE_STYLE="before";
    
    public static String FIRST_SELECTED_STYLE="selected-first";
    public static String MID_SELECTED_STYLE="selected-mid";
    public static String LAST_SELECTED_STYLE="selected-last";
    
    /**
     * this is the style handler for browsers except IE9
     */
    protected class StyleHandler
    implements BeforeSelectionHandler<Integer>, SelectionHandler<Integer>, AttachEvent.Handler
    {
        /**
         * Uses getSelectedIndex, which still returns the old index during a before-selection
         * event, so the outgoing tab's selected style can be removed. The last-index test comes
         * before the zero test, so a lone tab is handled as "last".
         */
        public void onBeforeSelection(BeforeSelectionEvent<Integer> event) {
            if (event.getSource() instanceof TabLayoutButtonBarPanel) {
                int curSel = getSelectedIndex();
                if (curSel >= 0) {
                    // getTabWidget returns the caller's widget, and its parent is the tab wrapper
                    // that carries the button styles.
                    Widget tabWidget = getTabWidget(curSel).getParent();
                    if (curSel == getWidgetCount() - 1) {
                        // last widget
                        tabWidget.removeStyleDependentName(LAST_SELECTED_STYLE);
                    } else if (curSel == 0) {
                        // first widget
                        tabWidget.removeStyleDependentName(FIRST_SELECTED_STYLE);
                    } else {
                        tabWidget.removeStyleDependentName(MID_SELECTED_STYLE);
                    }
                    // The first tab has no predecessor, so curSel-1 is only used when curSel is at
                    // least 1.
                    if (curSel != 0) {
                        getTabWidget(curSel-1).getParent().removeStyleDependentName(BEFORE_STYLE);
                    }
                }
            }
        }
    
        /**
         * Adds the selected style only while attached. On a detached panel nothing is added here;
         * the next attach runs setupStyles, which styles the current selection.
         */
        public void onSelection(SelectionEvent<Integer> event) {
            if (event.getSource() instanceof TabLayoutButtonBarPanel) {
                int sel = event.getSelectedItem();
                Widget tabWidget = getTabWidget(sel).getParent();
                if (isAttached()) {
                    if (sel == getWidgetCount() - 1) {
                        // last widget
                        tabWidget.addStyleDependentName(LAST_SELECTED_STYLE);
                    } else if (sel == 0) {
                        // first widget, although there may be only one total tab
                        tabWidget.addStyleDependentName(FIRST_SELECTED_STYLE);
                    } else {
                        tabWidget.addStyleDependentName(MID_SELECTED_STYLE);
                    }
                    
                }
            }
        }
    
        /** 
         * Resets the tab bar style and the button styles of all tabs
         * whenever the panel is attached or detached.
         */
        public void onAttachOrDetach(AttachEvent event) {
            // getWidget(0) is the first tab's content widget, so this handler expects the panel to
            // hold at least one tab.
            if (event.getSource() instanceof TabLayoutButtonBarPanel) {
                Widget tabPanel = ((TabLayoutButtonBarPanel)event.getSource()).getWidget(0);
                tabBarStyleUpdate(tabPanel);
                setupStyles();
            }
        }

        /**
         * Goes up two parents from the first content widget to reach the panel's inner
         * LayoutPanel. It gives the first FlowPanel child found, the tab bar, the single class
         * "gwt-TabLayoutPanelButtonTabs" (setStyleName replaces every existing class) and stops.
         * If no LayoutPanel is found at that level, nothing changes.
         */
        private void tabBarStyleUpdate(Widget tabPanel) {
            // it is possible the layout may not exist yet
            if (tabPanel.getParent().getParent() instanceof LayoutPanel) {
                Widget layout = tabPanel.getParent().getParent();
                if (layout instanceof HasWidgets) {
                    Iterator<Widget> iter = ((HasWidgets)layout).iterator();
                    int i = 0;
                    while (iter.hasNext()) {
                        Widget next = iter.next();
                        if (next instanceof FlowPanel) {
                            next.setStyleName("gwt-TabLayoutPanelButtonTabs");
                            return;
                        }
                    }
                }
            }
        }
    
        /**
         * Styles every tab on each call, so it picks up tabs added before attach. The primary name
         * is set first so that the dependent names added after it attach to the button class.
         * Example with three tabs and index 1 selected: tab 0 gets "first", tab 1 gets "mid" and
         * "selected-mid", and tab 2 gets "last".
         */
        public void setupStyles() {
            
            int selected = getSelectedIndex();
            for (int i = 0 ; i < getWidgetCount() ; i++) {
                Widget labelWidget = getTabWidget(i);
                setTabWidth(labelWidget);
                
                Widget tabWidget = labelWidget.getParent();
                tabWidget.setStylePrimaryName("gwt-TabLayoutPanelTab-button");

                
                // The last-index test comes first, so a panel with one tab gives it "last", not
                // "first".
                if (i == getWidgetCount() - 1) {
                    // last widget
                    tabWidget.addStyleDependentName(LAST_STYLE);
                } else if (i == 0) {
                    // first widget, although there may be only one total tab
                    tabWidget.addStyleDependentName(FIRST_STYLE);
                } else {
                    tabWidget.addStyleDependentName(MID_STYLE);
                }
    
                if (i == selected) {
                    if (i == getWidgetCount() - 1) {
                        // last widget
                        tabWidget.addStyleDependentName(LAST_SELECTED_STYLE);
                    } else if (i == 0) {
                        // first widget
                        tabWidget.addStyleDependentName(FIRST_SELECTED_STYLE);
                    } else {
                        tabWidget.addStyleDependentName(MID_SELECTED_STYLE);
                    }
                } else {
                    tabWidget.setStylePrimaryName("gwt-TabLayoutPanelTab-button");
                }
            }
        }
    }

    protected class StyleHandlerIE9
    implements AttachEvent.Handler
    {

        /**
         * Gives tabs their text width and a single flat class, without position or selected styles
         * and without any selection handlers.
         */
        public void onAttachOrDetach(AttachEvent event) {
            if (event.getSource() instanceof TabLayoutButtonBarPanel) {
                for (int i = 0 ; i < getWidgetCount() ; i++) {
                    Widget labelWidget = getTabWidget(i);
                    setTabWidth(labelWidget);
                    
                    Widget tabWidget = labelWidget.getParent();
                    tabWidget.setStylePrimaryName("gwt-TabLayoutPanelTab-ie9");
                }
            }
        }
        
    }
    
    /** When true the tabs are styled by the simpler IE9 style handler. */
    boolean useSimpleTabs = false;
    /**
     * An instance field, so each new panel runs the prefetch in initTabImages again.
     */
    boolean initializedImages = false;
    
    StyleHandler styleHandler;
    StyleHandlerIE9 styleHandlerIE9;
    /**
     * Only StyleHandler receives selection events. StyleHandlerIE9 reacts to attach and detach
     * alone.
     */
    public TabLayoutButtonBarPanel(double barHeight, Style.Unit barUnit) {
        super(barHeight, barUnit);
        
        initTabImages();
        
        String userAgent = MiscUIUtils.getUserAgent();
        if (userAgent.contains("Trident/5.0") || userAgent.contains("Trident/4.0")) {
        }
        
        if (!useSimpleTabs) {
            styleHandler = new StyleHandler();
            addBeforeSelectionHandler(styleHandler);
            addSelectionHandler(styleHandler);
            addAttachHandler(styleHandler);
        } else {
            styleHandlerIE9 = new StyleHandlerIE9();
            addAttachHandler(styleHandlerIE9);
        }

        getWidgetCount();
    }

    /**
     * Width in EM is character count times a weight. Outside ja_JP and zh_CN the weight shrinks as
     * labels get longer: "Settings" (8 characters) keeps 0.75, giving 6.0EM, and "Configuration"
     * (13 characters) takes 0.65, giving 8.45EM. Widgets that are not Labels keep their size.
     */
    private void setTabWidth(Widget labelWidget) {
        if (labelWidget instanceof Label) {
            Label l = (Label)labelWidget;

            int labelLength = l.getText().length();
            
            
            String locale = LocaleInfo.getCurrentLocale().getLocaleName();
            
            double weight = 0.75;
            // CJK glyphs are wider, so the weights here are larger: a 3-character label gets 2.0,
            // giving 6.0EM, and a 7-character label gets 1.4, giving 9.8EM.
            if (locale.equals("ja_JP") || locale.equals("zh_CN")) {
                // character weight
                // default
                weight = 1.6;
                
                if (labelLength < 4){
                    weight = 2.0;
                }
                else if (labelLength < 6){
                    weight = 1.6;
                } 
                else if (labelLength < 8){
                    weight = 1.4;
                }
                else{
                    weight = 1.1;
                }
                
                // A label containing "RR" takes weight 1.2, whatever its length.
                if (l.getText().contains("RR"))
                    weight = 1.2;
                l.setHeight("1.2EM");
                // Re-aligns every tab each time one CJK label is sized, so labels sized earlier
                // are aligned again.
                updateCSS();
                
            } else {
                if (labelLength > 20) {
                    weight = .55;
                } else if (labelLength > 16) {
                    weight = .6;
                } else if (labelLength > 10) {
                    weight = .65;
                } else if (labelLength > 8) {
                    weight = .7;
                }
            }
            l.setWidth(labelLength*weight+"EM");
        }
    }

    /**
     * Sets vertical-align bottom on each tab's own widget so labels of fixed height line up at the
     * bar's base.
     */
    private void updateCSS() {
        int tabs = this.getWidgetCount();
        for (int i = 0; i < tabs;i++) {
            getTabWidget(i).getElement().getStyle().setVerticalAlign(Style.VerticalAlign.BOTTOM);
        }
    }
    
    
    /**
     * Asks the browser to fetch the tab background images early, so they are cached before a tab
     * first shows them.
     */
    private void initTabImages() {
        if (! initializedImages) {
            Image.prefetch("images/tab-unselected-before.png");
            Image.prefetch("images/tab-unselected-mid.png");
            Image.prefetch("images/tab-unselected-last.png");

            Image.prefetch("images/tab-selected-mid.png");
            Image.prefetch("images/tab-selected-last.png");
            initializedImages = true;
        }
    }
}
