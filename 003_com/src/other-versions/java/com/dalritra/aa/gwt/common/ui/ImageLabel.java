/*
 * Shows an optional image, a one-space spacer and a text label side by side inside a focus panel,
 * and keeps the object behind the text. Style calls can target all three parts, only image and
 * text, only the outer panel, or a single part; tooltips attach to the outer panel. Instances sort
 * by their label text.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;

public class ImageLabel extends Composite implements Comparable<ImageLabel>
{
	Image image;
	Label label;
	Label spacer;
	FocusPanel mainPanel;
	Object labelObject;
	
	public ImageLabel(String text)
	{
		// Both two-argument constructors accept null here, and Java picks the String overload as
		// the more specific one.
		this(null,text);
	}
	
	public ImageLabel(Image image, Object object)
	{
		HorizontalPanel panel = new HorizontalPanel();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		this.image = image;
		this.labelObject=object;
		// The text comes from the object's toString, so a null object throws here.
		label = new Label(labelObject.toString());
		label.setStylePrimaryName("gwt-Label");
		spacer = new Label(" ");
		if (image!=null)
			panel.add(image);
		panel.add(spacer);
		panel.add(label);
		
		mainPanel = new FocusPanel();
		mainPanel.add(panel);
		
		initWidget(mainPanel);
	}
	
	public ImageLabel(Image image, String text)
	{
		HorizontalPanel panel = new HorizontalPanel();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);

		this.image = image;
		this.labelObject=text;
		label = new Label(text);
		spacer = new Label(" ");
		if (image!=null)
			panel.add(image);
		panel.add(spacer);
		panel.add(label);
		
		mainPanel = new FocusPanel();
		mainPanel.add(panel);
		
		initWidget(mainPanel);
	}
	
	public void setText(String text)
	{
		label.setText(text);
		// The stored object becomes the new string, so getObject no longer returns an object given
		// to the constructor.
		labelObject = text;
	}
	
	public String getText()
	{
		return label.getText();
	}
	
	public void setImageUrl(String url)
	{
		image.setUrl(url);
	}

	@Override
	public void setStylePrimaryName(String style)
	{
		// The image is optional, hence the null check.
		if (image!=null) 
			image.setStylePrimaryName(style);
		label.setStylePrimaryName(style);
		mainPanel.setStylePrimaryName(style);
	}	
	
	@Override
	public void addStyleName(String style)
	{
		if (image!=null)
			image.addStyleName(style);
		label.addStyleName(style);
		mainPanel.addStyleName(style);
	}	
	
	public void addStyleNameInner(String style)
	{
		if (image!=null)
			image.addStyleName(style);
		label.addStyleName(style);
	}
	
	public void addStyleNameOuter(String style)
	{
		// Outer panel only; the image and text keep their own styles.
		mainPanel.addStyleName(style);
	}
	
	public void addTextStyleName(String style)
	{
		label.addStyleName(style);
	}
	
	public void addImageStyleName(String style)
	{
		if (image!=null)
			image.addStyleName(style);
	}
	
	public void setToolTip(String text)
	{
		TooltipAddon.addToolTip(mainPanel, text);
	}
	
	public void setToolTip(String text, String style)
	{
		TooltipAddon.addToolTip(mainPanel, text, style);
	}

	public void setToolTip(String text, int delay, String style)
	{
		TooltipAddon.addToolTip(mainPanel, text, delay, style);
	}
	
	public void setToolTip(String text, int delay)
	{
		TooltipAddon.addToolTip(mainPanel, text, delay);
	}
	
	@Override
	public int compareTo(ImageLabel o)
	{
		// Plain String order on the label text, so it is case-sensitive: "B" sorts before "a".
		return label.getText().compareTo(o.label.getText());
	}

	public Object getObject()
	{
		return labelObject;
	}
}
