/*
 * A collapsible panel: a header row with an arrow anchor and a label sits above a child widget, or
 * below it when atTop is set, and clicking the arrow toggles between open and closed. Opening and
 * closing work by resizing this panel inside the containing DockLayoutPanel. When open, the size
 * is the child's measured height plus the header size; when closed, it is the header size alone.
 * Each toggle fires a HideEvent on the panel's own event bus, and listeners subscribe to it
 * through addHideEventHandler.
 */
package com.dalritra.aa.arraymgt.client;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.event.shared.EventHandler;
import com.google.gwt.event.shared.GwtEvent;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.event.shared.SimpleEventBus;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.AbstractImagePrototype;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.DockLayoutPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.resources.Resources;

public class HidingPanel extends Composite {
	/**
	 * Carries the new state: hidden is true after setClosed and false after setOpen, and dispatch
	 * passes the event to the handler's hidden method.
	 */
	public static class HideEvent extends GwtEvent<HideEventHandler> {
		public static Type<HideEventHandler> TYPE = new Type<HideEventHandler>();
		boolean hidden;

		public HideEvent(boolean hidden) {
			this.hidden = hidden;
		}

		public boolean getHidden() {
			return hidden;
		}

		public static Type<HideEventHandler> getType() {
			return TYPE;
		}

		@Override
		public Type<HideEventHandler> getAssociatedType() {
			return TYPE;
		}

		@Override
		protected void dispatch(HideEventHandler handler) {
			handler.hidden(this);
		}
	}

	// Public interface
	public interface HideEventHandler extends EventHandler {
		void hidden(HideEvent event);
	}

	/**
	 * Each panel has its own bus, so a HideEvent reaches only the handlers registered on this
	 * instance.
	 */
	SimpleEventBus eventBus;

	// Size of button and label
	static final int addOnSize = 20;

	Widget child;
	String labelMsg;
	DockLayoutPanel mainPanel;
	DockLayoutPanel dlpContainer;
	Label detLabel;
	Anchor panelButton;
	/**
	 * Drives the click toggle in handlePanelClick; setup sets it to true, so the panel starts
	 * open.
	 */
	boolean open;
	SafeHtml closeHtml, openHtml;
	/**
	 * Child height remembered by setClosed, but only while it is still 0, so the first close fixes
	 * it; setOpen falls back to it when the child can't be measured.
	 */
	int closingChildHeight;
	boolean atTop;
	boolean resizeOnAttach;

	public HidingPanel(String labelMsg, Widget child,
			DockLayoutPanel dockLayoutPanel) {
		this(labelMsg, child, dockLayoutPanel, false, true);
	}

	public HidingPanel(String labelMsg, Widget child,
			DockLayoutPanel dockLayoutPanel, boolean atTop) {
		this(labelMsg, child, dockLayoutPanel, atTop, true);
	}

	/**
	 * setup creates mainPanel, so it must run before initWidget, which wraps that panel as this
	 * composite's widget.
	 */
	public HidingPanel(String labelMsg, Widget child,
			DockLayoutPanel dockLayoutPanel, boolean atTop,
			boolean resizeOnAttach) {
		this.eventBus = new SimpleEventBus();
		this.labelMsg = labelMsg;
		this.child = child;
		this.dlpContainer = dockLayoutPanel;
		this.atTop = atTop;
		this.resizeOnAttach = resizeOnAttach;
		setup();
		initWidget(mainPanel);
	}

	/**
	 * When atTop, the closing icon is the up arrow and the opening icon the down arrow; otherwise
	 * the two are swapped. Both icons are kept as SafeHtml so the anchor can switch between them.
	 */
	public void setup() {
		Resources res = Resources.INSTANCE;
		ImageResource arrowResource;

		if (atTop)
			arrowResource = res.arrowup();
		else
			arrowResource = res.arrowdown();
		Image im = new Image(arrowResource);

		String iconArrowDownHtml = AbstractImagePrototype.create(arrowResource)
				.getHTML();
		SafeHtmlBuilder builder = new SafeHtmlBuilder();
		builder.appendHtmlConstant(iconArrowDownHtml);
		closeHtml = builder.toSafeHtml();

		if (atTop)
			arrowResource = res.arrowdown();
		else
			arrowResource = res.arrowup();
		im = new Image(arrowResource);

		String iconArrowUpHtml = AbstractImagePrototype.create(arrowResource)
				.getHTML();
		builder = new SafeHtmlBuilder();
		builder.appendHtmlConstant(iconArrowUpHtml);
		openHtml = builder.toSafeHtml();

		panelButton = new Anchor(closeHtml);
		panelButton.addClickHandler(new ClickHandler() {
			@Override
			public void onClick(ClickEvent event) {
				handlePanelClick();
			}
		});
		panelButton.setStyleName("title-label");
		panelButton.setWidth("100%");

		detLabel = new Label(labelMsg);
		detLabel.setWidth("100%");
		detLabel.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);

		HorizontalPanel cp = new HorizontalPanel();
		cp.setVerticalAlignment(HorizontalPanel.ALIGN_MIDDLE);
		cp.add(panelButton);
		cp.setHorizontalAlignment(HorizontalPanel.ALIGN_LEFT);
		cp.add(detLabel);
		cp.setCellWidth(detLabel, "100%");
		cp.setCellHorizontalAlignment(detLabel, HorizontalPanel.ALIGN_LEFT);
		cp.setCellWidth(panelButton, "1em");
		cp.setStyleName("title-label");
		cp.setHeight(".7em");

		mainPanel = new DockLayoutPanel(Style.Unit.PX);
		// The header takes a fixed slot of addOnSize pixels on the side opposite the panel's edge,
		// and the child fills the remaining centre.
		if (atTop)
			mainPanel.addSouth(cp, addOnSize);
		else
			mainPanel.addNorth(cp, addOnSize);
		mainPanel.add(child);

		// The handler runs on both attach and detach; on detach the child measures 0, so resize
		// leaves the size alone.
		if (resizeOnAttach) {
			child.addAttachHandler(new AttachEvent.Handler() {
				public void onAttachOrDetach(AttachEvent event) {
					resize();
				}
			});
		}

		// The panel starts open.
		open = true;
	}

	/**
	 * Needs this panel to be a child of dlpContainer, since setWidgetSize resizes the slot that
	 * holds it. Example: a child measuring 150 px gives 170; a child measuring 10 px or less uses
	 * closingChildHeight instead, so a remembered 150 gives 170 again.
	 */
	public void setOpen() {
		int height;
		int childHeight = child.getOffsetHeight();
		// Sometimes this doesn't size correctly, possibly because it isn't
		// drawn until after the container has recalculated positions
		// if this is the case use the previous height to allow the proper
		// resize.
		if (childHeight > 10)
			height = childHeight + addOnSize;
		else
			height = closingChildHeight + addOnSize;

		dlpContainer.setWidgetSize(this, height);
		panelButton.setHTML(closeHtml);
		open = true;

		eventBus.fireEvent(new HideEvent(false));
	}

	/**
	 * Shrinks the slot to the header alone (20 px) and swaps the anchor to the opening icon before
	 * notifying listeners.
	 */
	public void setClosed() {
		// Resizes should have been called already if the panel is large
		if (closingChildHeight == 0)
			closingChildHeight = child.getOffsetHeight();

		int height = addOnSize;
		dlpContainer.setWidgetSize(this, height);
		child.getOffsetHeight();

		open = false;
		panelButton.setHTML(openHtml);
		eventBus.fireEvent(new HideEvent(true));
	}

	int lastChildHeight;

	/**
	 * Fits the slot to the child plus the header, so an 80 px child gives 100; a height of 0
	 * leaves the current size unchanged.
	 */
	public void resize() {
		int finalHeight;

		int childHeight = child.getOffsetHeight();

		// Only resize once the child has a measurable height
		if (childHeight > 0) {
			lastChildHeight = childHeight;
			finalHeight = childHeight + addOnSize;
			dlpContainer.setWidgetSize(this, finalHeight);
		}
	}

	private void handlePanelClick() {
		if (open)
			setClosed();
		else
			setOpen();
	}

	/**
	 * The handler is called on every open and close, including direct calls to setOpen or
	 * setClosed.
	 */
	public HandlerRegistration addHideEventHandler(HideEventHandler handler) {
		return eventBus.addHandler(HideEvent.getType(), handler);
	}

	public void setLabel(String label) {
		labelMsg = label;
		detLabel.setText(label);
	}

	public String getLabel() {
		return labelMsg;
	}
}
