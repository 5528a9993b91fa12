/*
 * Shows a small HTML popup beside the mouse pointer while it is over a FocusWidget or FocusPanel.
 * The static addToolTip overloads fill in a 2000 ms delay and the TooltipPopup style, then hand
 * off to a constructor that registers this object for mouse-over, mouse-move and mouse-out on the
 * target. Mouse-over builds a fresh popup at the pointer plus the offsets, mouse-move drags the
 * current popup along, and mouse-out hides it. The popup also hides itself once its delay has
 * elapsed. The tooltip field is the only state the three handlers share, and remove detaches the
 * handlers.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.event.dom.client.MouseMoveEvent;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutEvent;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverEvent;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.PopupPanel;

public class NetAppTooltip implements MouseOverHandler, MouseMoveHandler, MouseOutHandler {

    private static final String DEFAULT_TOOLTIP_STYLE = "TooltipPopup";

    /**
     * Pixel offsets from the pointer to the popup's top-left corner: 8 to the right and 12 up, so
     * the popup sits just above and beside the cursor.
     */
    private static final int DEFAULT_OFFSET_X = 8;
    private static final int DEFAULT_OFFSET_Y = -12;
    /**
     * Milliseconds a popup stays visible before its own timer hides it.
     */
    private static final int DEFAULT_DELAY = 2000;

    public static NetAppTooltip addToolTip(FocusWidget widget, String text, int delay, String styleName) {
        return new NetAppTooltip(widget, text, delay, styleName);
    }

    public static NetAppTooltip addToolTip(FocusWidget widget, String text, int delay) {
        return addToolTip(widget, text, delay, DEFAULT_TOOLTIP_STYLE);
    }

    public static NetAppTooltip addToolTip(FocusWidget widget, String text, String styleName) {
        return addToolTip(widget, text, DEFAULT_DELAY, styleName);
    }

    public static NetAppTooltip addToolTip(FocusWidget widget, String text) {
        return addToolTip(widget, text, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
    }
    
    public static NetAppTooltip addToolTip(FocusPanel panel, String text, int delay, String styleName) {
        return new NetAppTooltip(panel, text, delay, styleName);
    }

    public static NetAppTooltip addToolTip(FocusPanel panel, String text, int delay) {
        return addToolTip(panel, text, delay, DEFAULT_TOOLTIP_STYLE);
    }

    public static NetAppTooltip addToolTip(FocusPanel panel, String text, String styleName) {
        return addToolTip(panel, text, DEFAULT_DELAY, styleName);
    }

    public static NetAppTooltip addToolTip(FocusPanel panel, String text) {
        return addToolTip(panel, text, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
    }

    /**
     * Popup that holds the tooltip text; passing true to PopupPanel makes it auto-hide when the
     * user clicks outside it.
     */
    private static class Tooltip extends PopupPanel {
        private int delay;

        public Tooltip(int left, int top, String text, int delay, String styleName) {
            super(true);

            this.delay = delay;
            // The text is set as HTML, so markup in it is rendered rather than shown literally.
            HTML contents = new HTML(text);
            add(contents);
            setPopupPosition(left, top);
            setStyleName(styleName);
        }

        @Override
        public void show() {
            super.show();
            Timer t = new Timer() {
                @Override
                public void run() {
                    hide();
                }
            };
            t.schedule(delay);
        }
    }

    /**
     * Most recently created popup, null before the first mouse-over and replaced on every later
     * one.
     */
    private Tooltip tooltip;

    private String text;
    /**
     * Style and delay are read only when a popup is built, so changing them affects the next
     * mouse-over, not a popup already showing.
     */
    private String styleName;
    private int delay;
    private int offsetX = DEFAULT_OFFSET_X;
    private int offsetY = DEFAULT_OFFSET_Y;

    HandlerRegistration mouseOverHndlr;
    HandlerRegistration mouseMoveHndlr;
    HandlerRegistration mouseOutHndlr;
    
    private NetAppTooltip(FocusWidget widget, String text, int delay) {
        this(widget, text, delay, DEFAULT_TOOLTIP_STYLE);
    }

    private NetAppTooltip(FocusWidget widget, String text, int delay, String styleName) {
        this.text = text;
        this.delay = delay;
        this.styleName = styleName;
        
        mouseOverHndlr = widget.addMouseOverHandler(this);
        mouseMoveHndlr = widget.addMouseMoveHandler(this);
        mouseOutHndlr = widget.addMouseOutHandler(this);
    }
    
    private NetAppTooltip(FocusPanel panel, String text, int delay) {
        this(panel, text, delay, DEFAULT_TOOLTIP_STYLE);
    }

    private NetAppTooltip(FocusPanel panel, String text, int delay, String styleName) {
        this.text = text;
        this.delay = delay;
        this.styleName = styleName;
        
        mouseOverHndlr = panel.addMouseOverHandler(this);
        mouseMoveHndlr = panel.addMouseMoveHandler(this);
        mouseOutHndlr = panel.addMouseOutHandler(this);
    }

    public void onMouseOver(MouseOverEvent event) {
        // The previous popup is hidden first, so re-entering the target does not leave two popups
        // on screen.
        if (tooltip != null) {
            tooltip.hide();
        }

        // Client coordinates plus offsets: a pointer at (100, 50) with the default offsets places
        // the popup at (108, 38).
        tooltip = new Tooltip(event.getClientX() + offsetX, event.getClientY() + offsetY, text, delay, styleName);
        tooltip.show();
    }

    public void onMouseMove(MouseMoveEvent event) {
        // Only an existing popup is moved; one that is already hidden gets the new position but
        // stays hidden.
        if (tooltip != null) {
            tooltip.setPopupPosition(event.getClientX() + offsetX, event.getClientY() + offsetY);
        }
    }

    public void onMouseOut(MouseOutEvent event) {
        if (tooltip != null) {
            tooltip.hide();
        }
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public int getOffsetX() {
        return offsetX;
    }

    /**
     * New offsets take effect at the next mouse-over or mouse-move event.
     */
    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
    
    /**
     * Detaches all three handlers, and the null checks make a second call do nothing. A popup
     * already on screen is not hidden here; it closes by its timer or by auto-hide.
     */
    public void remove() {
        if(mouseOverHndlr != null) {
            mouseOverHndlr.removeHandler();
            mouseOverHndlr = null;
        }
        
        if(mouseOutHndlr != null) {
            mouseOutHndlr.removeHandler();
            mouseOutHndlr = null;
        }
        
        if(mouseMoveHndlr != null) {
            mouseMoveHndlr.removeHandler();
            mouseMoveHndlr = null;
        }
    }
}
