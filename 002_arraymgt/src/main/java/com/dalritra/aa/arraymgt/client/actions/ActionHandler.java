/*
 * Contract for an action's display: supplies one widget and accepts array details.
 */
package com.dalritra.aa.arraymgt.client.actions;

import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.common.ArrayInfo;

public interface ActionHandler {
	Widget getWidget();
	void setArrayInfo(ArrayInfo arrayInfo);
}
