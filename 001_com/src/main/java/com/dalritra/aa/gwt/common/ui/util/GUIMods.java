package com.dalritra.aa.gwt.common.ui.util;

import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.user.client.Window;

public class GUIMods {
	private static GUIMods instance;

	public static GUIMods get()
	{
		if (instance == null)
		{
			instance = new GUIMods();
		}
		return instance;
	}

	private GUIMods()
	{
		
	}

	public void applyChromeBottomRowHack(Element dataGridElement)
	{
		chromeBottomRowHack(dataGridElement, 0);
	}

	private void chromeBottomRowHack(Element e, int count)
	{
		// Only user agents containing "chrome" are changed. For any other browser the call does
		// nothing.
		if (!Window.Navigator.getUserAgent().toLowerCase().contains("chrome"))
		{
			return;
		}
		int found = count;
		NodeList<Element> nl = e.getElementsByTagName("div");
		// getElementsByTagName returns every descendant div, so the recursion visits deeper divs
		// more than once, and setting the same z-index again changes nothing. The match needs the
		// serialized markup to begin with exactly this style text.
		for (int i=0; i< nl.getLength(); i++)
		{
			if (nl.getItem(i).getElementsByTagName("div").getLength() > 0)
			{
				chromeBottomRowHack(nl.getItem(i), found);
			}
			//check string for div
			//this is for overriding 0, to ensure the hidden native scroll bar, doesnt appear on top of the MC's of list headers, top rows doesnt count
			if (nl.getItem(i).getString().startsWith("<div style=\"visibility: hidden; position: absolute; height: 100%; width: 100%; overflow: scroll;\">"))
			{
				found++;
				nl.getItem(i).getStyle().setProperty("zIndex", "-1");
			}
		}
	}
}
