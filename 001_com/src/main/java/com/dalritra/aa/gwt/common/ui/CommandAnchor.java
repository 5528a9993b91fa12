/*
 * Adds no behaviour of its own: the image and the text go straight to ImageTextButton's
 * constructor.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Image;

/**
 * One command of the command panel: an image and its text that run the same click handlers.
 */
public class CommandAnchor extends ImageTextButton {

	public CommandAnchor(Image image, String text) {
		super(image, text);
	}
}
