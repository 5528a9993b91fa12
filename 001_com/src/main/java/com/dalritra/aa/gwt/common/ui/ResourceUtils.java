package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.i18n.client.ConstantsWithLookup;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.ButtonBase;
import com.google.gwt.user.client.ui.ComplexPanel;
import com.google.gwt.user.client.ui.FocusWidget;
import com.google.gwt.user.client.ui.HTMLTable;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;

/**
 * Utilities to set text of fields from a properties file.
 * Currently, only a few types of widgets are handled. In
 * particular, only ComplexPanel and HTMLTable objects
 * are traversed. Only the following objects are
 * accessed:
 * FormLabel
 * FocusWidget
 * Label
 * 
 * The flow is to pass in the ConstantsWithLookup implementation,
 * then iterate over all text fields and set their values if
 * present from the translation mechanism.
 *
 */
public class ResourceUtils
	{
	ConstantsWithLookup resources;
	// suffix for labels
	public static final String LABEL_SUFFIX = "_text";
	// suffix instructions text (meant to be overlayed on a label)
	public static final String INST_SUFFIX = "_instruction";
	// suffix for access key (hotkey)
	public static final String ACCESSKEY_SUFFIX = "_accesskey";
	// suffix for label by id 
	public static final String LABELID_SUFFIX = "_labelid";
	
	/**
	 * @param resources the resource object (usually created from .properties file) to lookup text from
	 */
	public ResourceUtils(ConstantsWithLookup resources)
		{
		this.resources = resources;
		}
	
	/**
	 * Look up a resource value from the table with an catch-all
	 * exception handler
	 * @param id
	 * @return the resource text, or null if not found
	 */
	public String getText(String id)
		{
		String ret = null;
		// Any failure, including a missing key, becomes null. Callers then leave the widget's
		// current text in place.
		try
			{
			ret = resources.getString(id);
			}
		catch(Throwable t) 
			{
			ret = null;
			}
		return ret;
		}
	
	/**
	 * Find the resources within a table and populate them
	 * @param      table to iterate through
	 */
	public void recursivePopulateText(HTMLTable table)
		{
		// The cell count is read per row because rows of an HTMLTable may differ in length.
		int rowCount = table.getRowCount();
		for (int i = 0;i < rowCount;++i)
			{
			int colCount = table.getCellCount(i);
			for (int j = 0;j < colCount;++j)
				{
				Widget widget = table.getWidget(i,j);
				if (widget != null)
					{
					// The static type Widget selects the empty overload, so traversal goes only
					// one level below this table.
					handleWidget(widget);
					recursivePopulateText(widget);
					}
				} // col
			} // row	
		} // recursive
	
	public void recursivePopulateText(ComplexPanel panel)
		{
		// Children are handled one level deep, with the same rule as the table overload.
		int count = panel.getWidgetCount();
		for (int i = 0;i < count;++i)
			{
			Widget widget = panel.getWidget(i);
			handleWidget(widget);
			recursivePopulateText(widget);
			}
		}
	
	// nested widgets are not traversed
	public void recursivePopulateText(Widget w)
		{
		}
	
	/**
	 * The branches are exclusive, so a widget gets only the first matching one.
	 */
	private void handleWidget(Widget w)
		{
		// handle FormLabel separately since it has more properties
		if (w instanceof FormLabel)
			{
			// get the text
			FormLabel label = (FormLabel) w;
			// Keys are the widget id plus a suffix. For example, id "user" looks up "user_text"
			// and "user_instruction".
			String resId = label.getId() + LABEL_SUFFIX;
			String labelText = this.getText(resId);
			if (labelText != null)
				{
				// found the main text; set both instruction and label text initially
				label.setText(labelText);
				// The label text doubles as instruction text, so an instruction shows even without
				// an _instruction key. A found _instruction entry overrides it below.
				label.setInstructionText(labelText);
				}
		
			// check for an instruction resource
			resId = label.getId() + INST_SUFFIX;
			String instText = this.getText(resId);
			if (instText != null)
				label.setInstructionText(instText);
			}
		
		// anything that implements FocusWidget can be handled for accessibility
		else if (w instanceof FocusWidget)
			{
			FocusWidget fw = (FocusWidget) w;
			// FocusWidget keys are built from the DOM element id, not from a widget-level getter.
			String elemId = w.getElement().getId();				
			String resId = elemId + ACCESSKEY_SUFFIX;
			
			// get and set the access key
			String hotkey = getText(resId);	
			// Only the first character of the resource is used as the access key. An empty value
			// sets nothing.
			if (hotkey != null && hotkey.length() > 0)
				fw.setAccessKey(hotkey.charAt(0));
					
			// check for a label id and dynamically assign it as
			// an attribute of the element
			resId = elemId + LABELID_SUFFIX;
			String labelBy = getText(resId);
			// The resource value is written verbatim as the id of the labelling element.
			if (labelBy != null)
				fw.getElement().setAttribute("aria-labelledby", labelBy);
			
			// extract text from this widget if present; try to determine
			// the type at runtime and set the appropriate field
			// Buttons have a setText() method
			if (w instanceof ButtonBase)
				{
				// ButtonBase and Anchor are tested in separate ifs. Both read the same _text key.
				String text = getText(elemId + LABEL_SUFFIX);	
				if (text != null)
					((ButtonBase) w).setText(text);
				}
			
			// anchors also have a setText() method
			if (w instanceof Anchor)
				{
				String text = getText(elemId + LABEL_SUFFIX);	
				if (text != null)
					{
					((Anchor) w).setText(text);
					}
				}
			} // FocusWidget
		
		// Label class does not extend FocusWidget, so handle it seperately
		else if (w instanceof Label)
			{
			// Plain Labels get only their _text key: no access key and no aria attribute.
			String elemId = w.getElement().getId();				
			String text = getText(elemId + LABEL_SUFFIX);
			if (text != null)
				((Label) w).setText(text);
			}
		} // handleWidget	
	}
