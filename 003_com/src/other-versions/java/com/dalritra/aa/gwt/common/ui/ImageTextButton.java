/*
 * Composite button that shows an image and a text label side by side inside one focusable outer
 * panel, treated as a single control. Click handlers are registered on both inner buttons and
 * removed together, while mouse handlers and tooltips attach to the outer panel so that they cover
 * the whole control.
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
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.PushButton;

public class ImageTextButton extends Composite implements HasClickHandlers, ToolTipEnablable {
    PushButton imageButton;
    Button textButton;
    Label spacer;
    FocusPanel mainPanel;
    /**
     * Layout is image, a one-space spacer label, then text, vertically centred, and each part gets
     * its own default style name.
     */
    public ImageTextButton(Image image, String text) {
        HorizontalPanel panel = new HorizontalPanel();
        imageButton = new PushButton(image);
        panel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
        textButton = new Button(text);
        spacer = new Label(" ");
        panel.add(imageButton);
        panel.add(spacer);
        panel.add(textButton);
        mainPanel = new FocusPanel();
        mainPanel.add(panel);
        imageButton.setStylePrimaryName("Lsi-ImageTextButton-Image");
        textButton.setStylePrimaryName("Lsi-ImageTextButton-Text");
        mainPanel.setStylePrimaryName("Lsi-ImageTextButton-Outer");
        spacer.setStylePrimaryName("Lsi-ImageTextButton-InnerSpace");
        initWidget(mainPanel);
    }
    
    public ImageTextButton(String imgURL, String text) {
        this(new Image(imgURL), text);
    }

    /**
     * Clicks on the spacer or on the outer panel's padding reach neither button, so the handler
     * fires only for the image or the text. The returned registration removes both inner
     * registrations at once.
     */
    public HandlerRegistration addClickHandler(ClickHandler handler) {
        final HandlerRegistration textReg = textButton.addClickHandler(handler);
        final HandlerRegistration imageReg = imageButton.addClickHandler(handler);
        return new HandlerRegistration() {
            public void removeHandler() {
                textReg.removeHandler();
                imageReg.removeHandler();
            }
        };
    }
    
    @Override
    public void setStylePrimaryName(String style) {
        imageButton.setStylePrimaryName(style);
        textButton.setStylePrimaryName(style);
        mainPanel.setStylePrimaryName(style);
    }

    public void setEnabled(boolean enabled) {
        imageButton.setEnabled(enabled);
        textButton.setEnabled(enabled);
    }

    /**
     * setEnabled keeps both buttons in step, so reading the text button alone gives the state of
     * the whole control.
     */
    public boolean isEnabled() {
        return textButton.isEnabled();
    }

    /**
     * Each call registers another tooltip on the outer panel, and the NetAppTooltip returned is
     * discarded, so it cannot be removed through this class.
     */
    public void setToolTip(String text) {
        NetAppTooltip.addToolTip(mainPanel, text);
    }

    public void setToolTip(String text, int delay) {
        NetAppTooltip.addToolTip(mainPanel, text, delay);
    }

    public void setToolTip(String text, String style) {
        NetAppTooltip.addToolTip(mainPanel, text, style);
    }

    public void setToolTip(String text, int delay, String style) {
        NetAppTooltip.addToolTip(mainPanel, text, delay, style);
    }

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
}
