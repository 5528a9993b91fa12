/*
 * Builds a diagnostic panel for an unrecognised action, listing the current page URL, each query
 * parameter with its values, and the array id passed to the constructor. setArrayInfo has no
 * effect.
 */
package com.dalritra.aa.arraymgt.client.actions;

import com.google.gwt.core.client.GWT;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.dalritra.aa.arraymgt.client.resources.ArrayMgmtMessages;
import com.dalritra.aa.arraymgt.common.ArrayInfo;

import java.util.List;
import java.util.Map;

public class ActionHandler_Unknown implements ActionHandler {
    private final ArrayMgmtMessages resource = GWT.create(ArrayMgmtMessages.class);
	VerticalPanel vp = new VerticalPanel();
	
	public ActionHandler_Unknown() {
		// Delegates with null, so the panel shows the array id as 'null'.
		this(null);
	}
	
	public ActionHandler_Unknown(String arrayId) {
		String url = Window.Location.getHref();
		vp.add(new Label("Bad Action Received:"));
		vp.add(new Label("  Url: '" + url + "'"));
		
		Map<String, List<String>> parameters = Window.Location.getParameterMap();
		for(String key : parameters.keySet()) {
			List<String> vl = parameters.get(key);
			String values = "";
			// Values for one key are joined with no separator, so the values a and b display as
			// 'ab'.
			for(String v : vl) {
				values = values + v;
			}
			vp.add(new Label("Parameter:    " + key + " = '" + values + "'"));
		}
		
		vp.add(new Label("  ArrayId: '" + arrayId + "'"));
	}
	
	@Override
	public void setArrayInfo(ArrayInfo arrayInfo) {

	}
	
	@Override
	public Widget getWidget() {
		return vp;
	}	
}
