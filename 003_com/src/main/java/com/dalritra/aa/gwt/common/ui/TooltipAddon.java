/*
 * Shows a short-lived HTML popup near the mouse pointer while it hovers over a widget. The
 * addToolTip overloads fill in the default delay and style and call a private constructor, which
 * registers the one instance as the widget's mouse over, move and out handler and keeps the three
 * registrations. On mouse over, a new Tooltip is built at the pointer plus the offsets and shown;
 * mouse move drags it along and mouse out hides it. Each Tooltip also hides itself once its delay
 * has passed. Changes from setText and setStyleName apply at the next mouse over, and offset
 * changes apply at the next move.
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

public class TooltipAddon implements MouseOverHandler, MouseMoveHandler, MouseOutHandler  {

	/*
	 * Static factory methods, one set per kind of widget.
	 * Each one goes through the private constructors.
	 */
	public static TooltipAddon addToolTip(FocusWidget widget, String text, int delay, String styleName) {
		return new TooltipAddon(widget, text, delay, styleName);
	}

	/**
	 * The shorter overloads chain down to the full one, filling a missing delay with DEFAULT_DELAY
	 * and a missing style with DEFAULT_TOOLTIP_STYLE.
	 */
	public static TooltipAddon addToolTip(FocusWidget widget, String text, int delay) {
		return addToolTip(widget, text, delay, DEFAULT_TOOLTIP_STYLE);
	}

	public static TooltipAddon addToolTip(FocusWidget widget, String text, String styleName) {
		return addToolTip(widget, text, DEFAULT_DELAY, styleName);
	}

	public static TooltipAddon addToolTip(FocusWidget widget, String text) {
		return addToolTip(widget, text, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
	}

	public static TooltipAddon addToolTip(FocusPanel panel, String text, int delay, String styleName) {
		return new TooltipAddon(panel, text, delay, styleName);
	}

	public static TooltipAddon addToolTip(FocusPanel panel, String text, int delay) {
		return addToolTip(panel, text, delay, DEFAULT_TOOLTIP_STYLE);
	}

	public static TooltipAddon addToolTip(FocusPanel panel, String text, String styleName) {
		return addToolTip(panel, text, DEFAULT_DELAY, styleName);
	}

	public static TooltipAddon addToolTip(FocusPanel panel, String text) {
		return addToolTip(panel, text, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
	}

	public static TooltipAddon addToolTip(ToolTipEnablable widget, String text) {
		return new TooltipAddon(widget, text, DEFAULT_DELAY, DEFAULT_TOOLTIP_STYLE);
	}

	public static TooltipAddon addToolTip(ToolTipEnablable widget, String text, int delay) {
		return new TooltipAddon(widget, text, delay, DEFAULT_TOOLTIP_STYLE);
	}

	public static TooltipAddon addToolTip(ToolTipEnablable widget, String text, int delay, String styleName) {
		return new TooltipAddon(widget, text, delay, styleName);
	}

	private static final String DEFAULT_TOOLTIP_STYLE = "TooltipPopup";
	/**
	 * The popup's top-left corner is placed 8 px right of and 12 px above the pointer.
	 */
	private static final int DEFAULT_OFFSET_X = 8;
	private static final int DEFAULT_OFFSET_Y = -12;
	/**
	 * How long a shown tooltip stays up, in milliseconds; it is not a wait before showing.
	 */
	private static final int DEFAULT_DELAY = 2000;

	
	/**
	 * A popup that lives for one hover: its text and style are fixed when it is built, and it
	 * hides itself once the delay has passed after show().
	 */
	private static class Tooltip extends PopupPanel {

		private int delay;
		/**
		 * 
		 * @param left
		 * @param top
		 * @param text
		 * @param delay The time in milliseconds until the tooltip disappears.
		 * @param styleName
		 */
		public Tooltip(int left, int top, String text, int delay, String styleName) {

			// true makes the popup auto-hide, so a click outside it closes it before the timer
			// does.
			super(true);
			this.delay = delay;

			// The text is rendered as HTML, so any markup in it takes effect.
			HTML contents = new HTML(text);
			add(contents);

			setPopupPosition(left, top);
			setStyleName(styleName);

		}

		@Override
		public void show() {

			super.show();
			// A new timer is made on each show and hides the popup after delay ms, even if the
			// mouse is still over the widget.
			Timer t = new Timer() {
				public void run() {
					Tooltip.this.hide();
				}
			};

			t.schedule(delay);
		}

	};

	/**
	 * These values are read each time a Tooltip is built, so the setters only affect tooltips
	 * created afterwards.
	 */
	private String text;
	private String styleName;
	private int delay;

	private int offsetX = DEFAULT_OFFSET_X;
	private int offsetY = DEFAULT_OFFSET_Y;

	/**
	 * Holds the popup from the latest mouse over, or null before the first one; each hover
	 * replaces it rather than reusing it.
	 */
	private TooltipAddon.Tooltip tooltip;

	/**
	 * Kept so that remove() can detach this instance from the widget; each is set to null once
	 * removed.
	 */
	HandlerRegistration mouseOverHndlr;
	HandlerRegistration mouseMoveHndlr;
	HandlerRegistration mouseOutHndlr;

	private TooltipAddon(FocusWidget widget, String text, int delay){		
		this(widget, text, delay, DEFAULT_TOOLTIP_STYLE);
	}

	/**
	 * @param widget
	 * @param text
	 * @param delay The time in milliseconds until the tooltip disappears.
	 * @param styleName
	 */
	private TooltipAddon(FocusWidget widget, String text, int delay, String styleName) {

		this.text = text;
		this.delay = delay;
		this.styleName = styleName;

		// The same object serves as all three handlers, so every event from the widget reaches the
		// shared tooltip field.
		mouseOverHndlr = widget.addMouseOverHandler(this);
		mouseMoveHndlr = widget.addMouseMoveHandler(this);
		mouseOutHndlr = widget.addMouseOutHandler(this);

	}

	private TooltipAddon(FocusPanel panel, String text, int delay){		
		this(panel, text, delay, DEFAULT_TOOLTIP_STYLE);
	}

	private TooltipAddon(FocusPanel panel, String text, int delay, String styleName) {

		this.text = text;
		this.delay = delay;
		this.styleName = styleName;

		mouseOverHndlr = panel.addMouseOverHandler(this);
		mouseMoveHndlr = panel.addMouseMoveHandler(this);
		mouseOutHndlr = panel.addMouseOutHandler(this);

	}


	private TooltipAddon(ToolTipEnablable widget, String text, int delay, String styleName) {

		this.text = text;
		this.delay = delay;
		this.styleName = styleName;

		mouseOverHndlr = widget.addMouseOverHandler(this);
		mouseMoveHndlr = widget.addMouseMoveHandler(this);
		mouseOutHndlr = widget.addMouseOutHandler(this);

	}


	public void onMouseOver(MouseOverEvent event) {

		// Hides a popup left over from an earlier hover before its reference is lost, because only
		// the latest popup can be reached later.
		if (tooltip != null) {
			tooltip.hide();
		}
		// The position is the client coordinates plus the offsets; for example, a pointer at (50,
		// 30) with the defaults gives (58, 18).
		tooltip = new Tooltip(event.getClientX() + offsetX, event.getClientY()
				+ offsetY, text, delay, styleName);

		tooltip.show();

	}

	public void onMouseMove(MouseMoveEvent event) {
		// The field is null until the first mouse over, so moves that arrive before it are
		// ignored.
		if (tooltip != null) {
			tooltip.setPopupPosition(event.getClientX() + offsetX, event
					.getClientY()
					+ offsetY);
		}
	}

	public void onMouseOut(MouseOutEvent event) {
		// Hides the popup but keeps the reference; the next mouse over replaces it.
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
	 * Each registration is nulled after removal, so a second call does nothing. A tooltip already
	 * showing is not hidden here; it goes away through its timer or its auto-hide.
	 */
	public void remove(){
		if (mouseOverHndlr != null){
			mouseOverHndlr.removeHandler();
			mouseOverHndlr = null;
		}
		if (mouseOutHndlr != null){
			mouseOutHndlr.removeHandler();
			mouseOutHndlr = null;
		}
		if (mouseMoveHndlr != null){
			mouseMoveHndlr.removeHandler();
			mouseMoveHndlr = null;
		}

	}

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
