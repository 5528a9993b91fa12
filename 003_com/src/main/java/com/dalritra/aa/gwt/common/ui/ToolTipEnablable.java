/*
 * Marks a widget that reports mouse over, move and out events, so TooltipAddon can attach a
 * tooltip to it.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.event.dom.client.HasMouseMoveHandlers;
import com.google.gwt.event.dom.client.HasMouseOutHandlers;
import com.google.gwt.event.dom.client.HasMouseOverHandlers;

public interface ToolTipEnablable extends HasMouseOverHandlers,
HasMouseMoveHandlers, HasMouseOutHandlers {

}
