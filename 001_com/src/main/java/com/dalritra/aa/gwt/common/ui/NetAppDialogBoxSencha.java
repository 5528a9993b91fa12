package com.dalritra.aa.gwt.common.ui;

import com.sencha.gxt.widget.core.client.Window;

/**
 * A version of the dialog box which uses the Sencha Window implementation.
 */
public class NetAppDialogBoxSencha extends Window {
    
    /**
     * Creates a dialog with a modal/auto hide mode.
     * 
     * @param autoHide
     * @param modal
     */
    public NetAppDialogBoxSencha(boolean autoHide, boolean modal) {
        // Modal and auto-hide are applied as window settings, in place of the DialogBox
        // constructor flags.
        super();
        this.setModal(modal);
        this.setAutoHide(autoHide);
        // we don't want the close (X) box in the header
        this.setClosable(false);
    }

    public NetAppDialogBoxSencha() {
        this(false, true);
    }
    
    /**
     * For compatibility with the sized center call of the GWT dialog box. The
     * parameters are ignored and the window is simply centered.
     * 
     * @param maxWidth
     * @param maxHeight
     */
    public void center(final int maxWidth, final int maxHeight) {
        super.center();
    }
    
    @Override
    public void show() {
        super.show();
    }

    public void show(int width, int height) {
        super.show();
        // The size is applied after showing, so the window opens first and is then resized to the
        // given pixels.
        this.setPixelSize(width, height);
    }

    public void show(String width, String height) {
        super.show();
        this.setSize(width, height);
    }

    /**
     * setHTML and setHeading both set the heading text, matching the NetAppDialogBox API.
     */
    public void setHTML(String title) {
        this.setHeadingText(title);
    }
    
    public void setHeading(String title) {
        this.setHeadingText(title);
    }
    
    /**
     * This does nothing; the heading is set through {@link #setHTML(String)}
     * or {@link #setHeading(String)}.
     * 
     * @param txt
     */
    public void setText(String txt) {
    }
    
    /**
     * Accepted only for API compatibility and has no effect.
     */
    public void setAnimationEnabled(boolean animate) {
        // ignored; animation is governed by the animation duration
    }
    
    public boolean isAnimationEnabled() {
        // True whenever a positive animation duration is set.
        return this.getAnimationDuration() > 0;
    }
    
    public boolean isShowing() {
        // A window that has never been rendered always reports false.
        return this.isRendered() && this.isVisible();
    }
}
