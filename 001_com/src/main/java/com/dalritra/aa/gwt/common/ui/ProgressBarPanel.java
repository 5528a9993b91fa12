package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.SimplePanel;
import com.sencha.gxt.widget.core.client.ProgressBar;

/** 
 * A widget that runs an infinite progress bar. Intended to be shown
 * while a lengthy, asynchronous process runs.
 *
 */
public class ProgressBarPanel extends SimplePanel
    {
    // keep track of progress (for infinite loop)
    private double progress = 0;
    // the progress bar
    private ProgressBar theProgressBar = new ProgressBar();
    
    // progress used when only a message is shown
    private static final double MSG_PERCENTAGE = 0.005;
    
    /**
    * @wbp.parser.entryPoint
    */
    public ProgressBarPanel() {
        // This is the same layout as ProgressBarDialog without the popup: the bar sits in a
        // HorizontalPanel with spacing 8.
        HorizontalPanel panel = new HorizontalPanel();
        
        // create and format the components
        setWidget(panel);
        // This replaces the bar from the field initializer. Only this instance is attached, so
        // every update targets it.
        theProgressBar = new ProgressBar();
        theProgressBar.setIncrement(200);
    
        // add the components to the panel with some spacing
        panel.add(theProgressBar);
        panel.setSpacing(8);
    }    
    
    // update just the progress bar text
    public void setMessage(String msg)
        {
        // start infinite, set to 0.5% if 0
        if (progress <= 0)
            update(MSG_PERCENTAGE, msg);
        else
            theProgressBar.updateText(msg);
        }
    
    /** 
     * Update the progress bar and its text at once. If progress is 0, show 
     * infinity icon.
     * 
     * @param progress number between 0 (inclusive) and 1
     * @param msg message to show during the progress bar animation
     */
    public void update(double progress, String msg)
        {
        // Progress is stored first. A value of 0 or below updates only the text and makes the next
        // setMessage start the bar at 0.005.
        this.progress = progress;
        // infinte or progress bar based on current progress
        if (progress > 0)
            theProgressBar.updateProgress(progress, msg);
        else
            theProgressBar.updateText(msg);
        }
    }
