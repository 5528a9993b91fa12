package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.DecoratedPopupPanel;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.RootLayoutPanel;
import com.dalritra.aa.gwt.common.ui.resources.GwtCommonResources;
import com.sencha.gxt.widget.core.client.ProgressBar;

/** 
 * A widget that runs an infinite progress bar. Intended to be shown
 * while a lengthy, asynchronous process runs.
 * 
 * <p></p>
 * Can be attached, as an overlay, to the RootLayoutPanel if one is 
 * passed to the constructor, 
 * or may be shown anywhere in a separate dialog box.
 * 
 * <p>Sample CSS:
 * <pre>
 * .root-wrapper.root-transparency {
 *   opacity: 0.6;
 *   -khtml-opacity: 0.6;
 *   -moz-opacity: 0.6;
 *   filter: alpha(opacity='40');
 * }
 * </pre>
 * 
 * <p>Can be used as below:
 * <pre>
 * // Create the panel and update an infinite displayed progress bar
 * final ProgressBarDialog dlg = new ProgressBarDialog(RootLayoutPanel.get());
 * dlg.turnOn("Authenticating, please wait...");
 * 
 * // things could change after the dialog is shown
 * // (making request, strings coming from a DB, etc.)
 * dlg.setMessage("Still working....");
 * 
 * // remove the dialog
 * dlg.turnOff();
 * </pre>
 * <p>
 *
 */
public class ProgressBarDialog extends DecoratedPopupPanel
	{
    // keep track of progress (for infinite loop)
	private double progress = 0;
	// the progress bar
	private ProgressBar	theProgressBar = new ProgressBar();
	private static final String ROOT_TRANSPARENCY = "root-transparency";
	
	// parent panel and convenience resources
	RootLayoutPanel root = null;
	static GwtCommonResources resources = GwtCommonResources.INSTANCE;
	// progress used when only a message is shown
	private static final double MSG_PERCENTAGE = 0.005;
	
    /**
    * @wbp.parser.entryPoint
    */
    public ProgressBarDialog() {
        // Passes no root, so turnOn and turnOff skip the root styling and the dialog is only
        // centered.
        this(null);
        
    }
    
    /** Constructs a modal progress dialog.
     * 
     * @param parent the panel to attach this dialog to
     */
    public ProgressBarDialog(RootLayoutPanel parent) {
    	// make sure the dialog is modal and displays a drop shadow
		super(false, true);
		
    	// the root panel to attach this dialog to
    	root = parent;
    	
		// The glass covers the page behind the popup. With autoHide false from the super call,
		// only turnOff (hide) closes the dialog.
		setGlassEnabled(true);
		HorizontalPanel panel = new HorizontalPanel();
			
		// create and format the components
		setWidget(panel);
		// This replaces the bar made by the field initializer. Only this instance is added to the
		// panel, so all later updates must go to it.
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
	 * Show this progress dialog and update it to the message passed.
	 * 
	 * @param msg message to update to
	 */
	public void turnOn(String msg)
		{
		turnOn();
		// The dialog is shown first. Then a small nonzero progress (0.005) takes the
		// updateProgress path and records progress as nonzero, so later setMessage calls change
		// only the text.
		update(MSG_PERCENTAGE, msg);
		}
	
	/** Attach the dialog to the page and show it; styling the root panel if available. */
	public void turnOn()
		{
		// Any failure while showing is reported in a browser alert and is not thrown to the
		// caller.
		try
			{
			// apply styling  to the root if available
			if (root != null)
				{
				root.addStyleName(ROOT_TRANSPARENCY);
				// center() runs after showRelativeTo, so the final position is always the centered
				// one.
				showRelativeTo(root);
				}
			
			// center the dialog in the browser
			center();
			show();
			}
		catch(Throwable t)
			{
			Window.alert(t.getMessage());
			}
		}
	
	/** Remove the panel as well any styling on the root. */
	public void turnOff()
		{
		// This reset means the first setMessage after turnOff restarts the bar at MSG_PERCENTAGE
		// instead of only changing the text.
		progress = 0.0;
	
		if (root != null)
			root.removeStyleName(ROOT_TRANSPARENCY);
		
		try
			{
			// Failures from hide are swallowed, so turnOff never throws here.
			hide();
			}
		catch(Throwable t){}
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
		// Progress is stored before the branch. A value of 0 or below updates only the text and
		// makes the next setMessage restart at MSG_PERCENTAGE.
		this.progress = progress;
		// infinte or progress bar based on current progress
		if (progress > 0)
			theProgressBar.updateProgress(progress, msg);
		else
			theProgressBar.updateText(msg);
		}
	}
