package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.Widget;
import com.sencha.gxt.core.client.Style;
import com.sencha.gxt.widget.core.client.ContentPanel;
import com.sencha.gxt.widget.core.client.Header;
import com.sencha.gxt.widget.core.client.button.IconButton;
import com.sencha.gxt.widget.core.client.button.ToolButton;
import com.sencha.gxt.widget.core.client.event.BlurEvent;
import com.sencha.gxt.widget.core.client.event.CollapseEvent;
import com.sencha.gxt.widget.core.client.event.ExpandEvent;
import com.sencha.gxt.widget.core.client.event.FocusEvent;
import com.sencha.gxt.widget.core.client.event.SelectEvent;

/**
 * A content panel whose header holds a single collapse/expand tool button
 * that follows the panel state and region.
 */
public class NetAppContentPanel extends ContentPanel implements HasTabOrder {
	/**
	 * Stays null until initToolButton finds a header; setToolButtonIcon and setTabOrder check for
	 * null before using it.
	 */
	ToolButton tb = null;
	Style.LayoutRegion region;

	public NetAppContentPanel() {
		this(Style.LayoutRegion.SOUTH);
	}

	public NetAppContentPanel(Style.LayoutRegion region) {
		super();
		this.region = region;
		// Both handlers recompute the icon after every expand or collapse, including ones started
		// from code rather than the button, so the arrow always matches the panel state.
		this.addExpandHandler(new ExpandEvent.ExpandHandler() {

			@Override
			public void onExpand(ExpandEvent event) {
				setToolButtonIcon();
			}
		});
		this.addCollapseHandler(new CollapseEvent.CollapseHandler() {

			@Override
			public void onCollapse(CollapseEvent event) {
				setToolButtonIcon();
			}
		});
	}

	/**
	 * Creates a collapse button without losing the reference to the Header
	 * button.
	 * 
	 */
	protected void initToolButton() {
		Header h = getHeader();

		if (h != null) {
			//
			// Clear the existing header tools before adding our own button.
			//
			while (h.getToolCount() > 0) {
				// Always removes the tool now at index 0 and asks the count again, so shifting
				// indexes cannot cause any tool to be skipped.
				Widget tool = h.getTool(0);
				h.removeTool(tool);
			}
			IconButton.IconConfig config = getIconConfig();

			// A single button toggles both ways by asking the current state on each click.
			tb = new ToolButton(config, new SelectEvent.SelectHandler() {

				public void onSelect(SelectEvent event) {
					if (!isCollapsed()) {
						collapse();
					} else {
						expand();
					}
				}
			});

			h.addTool(tb);

			// The gray border shows keyboard focus on the button and is removed again on blur.
			tb.addFocusHandler(new FocusEvent.FocusHandler() {

				public void onFocus(FocusEvent event) {
					tb.addStyleName("bordered-gray");
				}
			});

			tb.addBlurHandler(new BlurEvent.BlurHandler() {

				public void onBlur(BlurEvent event) {
					tb.removeStyleName("bordered-gray");
				}
			});

		}
	}

	/**
	 * Use the collapsed/expanded state of the panel to set the tool button
	 * appearance.
	 */
	protected void setToolButtonIcon() {
		if (tb != null) {
			IconButton.IconConfig config = getIconConfig();
			tb.changeStyle(config);
		}
	}

	@Override
	public void addTool(Widget tool) {
		// Only the collapse/expand button is supported; other tools are ignored.
		System.out.println("Add tool called");
	}

	/**
	 * Tool setup goes through initToolButton, which leaves the header with only the toggle button.
	 */
	protected void initTools() {
		initToolButton();
	}

	/**
	 * Figures the right button to present, based on the panel collapsed state
	 * and panel location.
	 * 
	 * @return the icon configuration for the tool button
	 */
	protected IconButton.IconConfig getIconConfig() {
		// Example: an EAST panel shows DOUBLERIGHT while expanded and DOUBLELEFT while collapsed;
		// WEST is the reverse. Any region not listed keeps DOUBLEDOWN.
		boolean expand = this.isExpanded();

		IconButton.IconConfig config = ToolButton.DOUBLEDOWN;
		//
		// Use the current expanded/collapsed state and the panel region
		// to pick the right button config. Note that the EAST and WEST
		// element states are reversed since the direction of an arrow
		// is considered to be the collapsed state.
		//
		
		switch (region) {
		case NORTH:
			if (expand)
				config = ToolButton.DOUBLEDOWN;
			else
				config = ToolButton.DOUBLEUP;
			break;
		case SOUTH:
			if (expand)
				config = ToolButton.DOUBLEDOWN;
			else
				config = ToolButton.DOUBLEUP;
			break;
		case EAST:
			if (expand)
				config = ToolButton.DOUBLERIGHT;
			else
				config = ToolButton.DOUBLELEFT;
			break;
		case WEST:
			if (expand)
				config = ToolButton.DOUBLELEFT;
			else
				config = ToolButton.DOUBLERIGHT;
			break;
		case CENTER:
			if (expand)
				config = ToolButton.DOUBLEDOWN;
			else
				config = ToolButton.DOUBLEUP;
			break;
		default:
			break;
		}
		return config;
	}
	
	@Override
	public int setTabOrder() {
		// Numbering for this panel starts at 1, not 0.
		return setTabOrder(1);
	}

	@Override
	public int setTabOrder(int startTabIndex) {
		// Returns how many indexes were used. With the toggle button, a start of 1 ends at 2 and
		// returns 1. Without it, every Focusable header tool gets one index.
		int index = startTabIndex;
		if (tb != null)
			tb.setTabIndex(index++);
		else {
			for (Widget w: this.getHeader().getTools()) {
				if (w instanceof Focusable) {
					((Focusable)w).setTabIndex(index++);
	
				}
			}
		}
		
		return index - startTabIndex;
	}
}
