/*
 * Shows an optional image, a one-space spacer and a text label side by side inside a FocusPanel,
 * and keeps an arbitrary object whose toString supplies the label text. Ordering, equality and
 * hashing all use only the displayed label text. The style methods pass a class name on to the
 * image, the label and the outer panel in different combinations.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;

public class ImageLabel  extends Composite implements Comparable<ImageLabel>{
	Image image;
	Label label;
	Label spacer;
	FocusPanel mainPanel;
	/**
	 * Holds the object given to the constructor, or the plain string after setText.
	 */
	Object labelObject;

	/**
	 * The (Image, String) constructor is picked for a null image and a String argument because it
	 * is more specific than (Image, Object).
	 */
	public ImageLabel(String text){
		this(null,text);
	}
	
	/**
	 * object must not be null because its toString becomes the label text. Only this constructor
	 * sets the label's primary style to gwt-Label.
	 */
	public ImageLabel(Image image,Object object) {
		HorizontalPanel panel = new HorizontalPanel();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		this.image = image;
		labelObject = object;
		label = new Label(labelObject.toString());
		label.setStylePrimaryName("gwt-Label");
		spacer = new Label(" ");
		if(image!= null)
		panel.add(image);
		panel.add(spacer);
		panel.add(label);
		mainPanel =new FocusPanel(); 
		mainPanel.add(panel);
		initWidget(mainPanel);
	}
	public ImageLabel(Image image,String text) {
		HorizontalPanel panel = new HorizontalPanel();
		panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		this.image = image;
		labelObject = text;
		label = new Label(text);
		spacer = new Label(" ");
		if(image!= null)
		panel.add(image);
		panel.add(spacer);
		panel.add(label);
		mainPanel =new FocusPanel(); 
		mainPanel.add(panel);
		initWidget(mainPanel);
	}
	
	public void setText(String text){
		label.setText(text);
		labelObject=text;
	}
	public String getText(){
		return label.getText();
	}

	/**
	 * Works only when an image was supplied, since image is not checked for null here.
	 */
	public void setImageUrl(String url){
		image.setUrl(url);
	}

	/**
	 * Replaces the primary style on the image, label and outer panel together. The spacer keeps
	 * its own style.
	 */
	public void setStylePrimaryName(String style){
		if(image!= null)
		image.setStylePrimaryName(style);
		label.setStylePrimaryName(style);
		mainPanel.setStylePrimaryName(style);
	}

	public void addStyleName(String style){	
		if(image!= null)
		image.addStyleName(style);
		label.addStyleName(style);
		mainPanel.addStyleName(style);
	} 

	/**
	 * Styles only the image and text, leaving the focus panel untouched. addStyleNameOuter does
	 * the reverse.
	 */
	public void addStyleNameInner(String style){	
		if(image!= null)
		image.addStyleName(style);
		label.addStyleName(style);
	} 

	public void addStyleNameOuter(String style){
		mainPanel.addStyleName(style);
	}

	public void addTextStyleName(String style){
		label.addStyleName(style);
	}
	public void addImageStyleName(String style){
		if(image!= null)
		image.addStyleName(style);
	}
	/**
	 * Tooltips attach to the outer FocusPanel, so they cover the image, spacer and text.
	 */
	public void setToolTip(String text){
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

	public void setToolTip(String text, int delay){
		TooltipAddon.addToolTip(mainPanel,text,delay);		
	}

	/**
	 * Uses case-sensitive String ordering, so "Zeta" sorts before "alpha".
	 */
	public int compareTo(ImageLabel other) {
		return label.getText().compareTo(other.label.getText());
	}
	/**
	 * Also returns true when passed this instance's own inner Label. Otherwise two ImageLabels are
	 * equal when their label texts match.
	 */
	public boolean equals(Object other) {
		if(other == label )
			return true;
		if(! (other instanceof ImageLabel))
			return false;
		ImageLabel labelArg = (ImageLabel) other;
		return labelArg.getText().equals(label.getText());
	}
	/**
	 * Matches equals by hashing the text. Calling setText on an instance held in a hash set or map
	 * changes its hash.
	 */
	public int hashCode() {
		return label.getText().hashCode();
	}
	public Object getObject(){
		return labelObject;
	}
}
