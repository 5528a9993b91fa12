/*
 * Joins an image PushButton, a spacer label and a text Button inside a FocusPanel so they behave
 * as one button. Click handlers and the enabled state go to both buttons. Focus, tab index and
 * access key go only to the text button. Mouse over, move and out events, and tooltips through
 * NetAppTooltip, use the outer panel so they cover the whole control.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.HasClickHandlers;
import com.google.gwt.event.dom.client.MouseMoveHandler;
import com.google.gwt.event.dom.client.MouseOutHandler;
import com.google.gwt.event.dom.client.MouseOverHandler;
import com.google.gwt.event.shared.HandlerRegistration;
import com.google.gwt.user.client.ui.Button;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.FocusPanel;
import com.google.gwt.user.client.ui.Focusable;
import com.google.gwt.user.client.ui.HasEnabled;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;

public class ImageTextButton extends Composite implements HasClickHandlers , ToolTipEnablable, Focusable, HasEnabled{
	PushButton imageButton;
	Button textButton;
	Label spacer;
	FocusPanel mainPanel;
	/**
	 * Each part gets a default Lsi-ImageTextButton style class so it can be styled separately. The
	 * FocusPanel must be passed to initWidget last, after it holds the assembled panel.
	 */
	public ImageTextButton(Image image,String text) {
		HorizontalPanel panel = new HorizontalPanel();
		imageButton = new PushButton(image);
		 panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		 textButton = new Button(text);
		 spacer = new Label(" ");
		 panel.add(imageButton);
		 panel.add(spacer);
		 panel.add(textButton);		  
		 mainPanel =new FocusPanel(); 
		 mainPanel.add(panel);
		 
		 imageButton.setStylePrimaryName("Lsi-ImageTextButton-Image");
		 textButton.setStylePrimaryName("Lsi-ImageTextButton-Text");
		 mainPanel.setStylePrimaryName("Lsi-ImageTextButton-Outer");
		 spacer.setStylePrimaryName("Lsi-ImageTextButton-InnerSpace");
		 
		 initWidget(mainPanel);
	}
	public ImageTextButton(String imgURL,String text) {
		this(new Image(imgURL),text);
	}
	/**
	 * The same handler is registered on both buttons, so a click on either part reaches it. The
	 * returned registration removes both registrations together.
	 */
	@Override
	public HandlerRegistration addClickHandler(ClickHandler handler) {
		final HandlerRegistration textRegistration = textButton.addClickHandler(handler);
		final HandlerRegistration imageRegistration = imageButton.addClickHandler(handler);
		return new HandlerRegistration() {
			public void removeHandler() {
				textRegistration.removeHandler();
				imageRegistration.removeHandler();
			}
		};
	}
	/**
	 * Applies one primary style to the image button, text button and outer panel, replacing their
	 * separate defaults. The spacer keeps its InnerSpace style.
	 */
	@Override
	public void setStylePrimaryName(String style){
		imageButton.setStylePrimaryName(style);
		textButton.setStylePrimaryName(style);
		mainPanel.setStylePrimaryName(style);
}
	@Override
	public void setEnabled(boolean enabled){
		imageButton.setEnabled(enabled);
		textButton.setEnabled(enabled);
	}
	/**
	 * Reads only the text button. It matches the image button as long as the enabled state is
	 * changed only through setEnabled.
	 */
	public boolean isEnabled(){
		return textButton.isEnabled();
	}
	/**
	 * Tooltips attach to the outer panel, so hovering over either button or the spacer shows them.
	 */
	public void setToolTip(String text){
		NetAppTooltip.addToolTip(mainPanel, text);
	}
	public void setToolTip(String text, int delay){
		NetAppTooltip.addToolTip(mainPanel, text, delay);
	}
	public void setToolTip(String text, String style)
	{
		NetAppTooltip.addToolTip(mainPanel, text, style);
	}
	public void setToolTip(String text, int delay, String style)
	{
		NetAppTooltip.addToolTip(mainPanel, text,delay, style);
	}
	public void setText(String text)
	{
		textButton.setText(text);
	}
	/**
	 * Registered on the FocusPanel, so moving between the inner buttons stays within one hover
	 * area.
	 */
	@Override
	public HandlerRegistration addMouseOverHandler(MouseOverHandler handler) {
		return mainPanel.addMouseOverHandler(handler);
	}
	@Override
	public HandlerRegistration addMouseMoveHandler(MouseMoveHandler handler) {
		return mainPanel.addMouseMoveHandler(handler);
	}
	@Override
	public HandlerRegistration addMouseOutHandler(MouseOutHandler handler) {
		return mainPanel.addMouseOutHandler(handler);
	}
	
	/**
	 * Reports the text button's tab index. The image button keeps its own default tab order.
	 */
	@Override
	public int getTabIndex() {
		return textButton.getTabIndex();
	}
	
	@Override
	public void setAccessKey(char key) {
		textButton.setAccessKey(key);		
	}
	
	@Override
	public void setFocus(boolean focused) {
		textButton.setFocus(focused);		
	}
	
	@Override
	public void setTabIndex(int index) {
		textButton.setTabIndex(index);		
	}
}
