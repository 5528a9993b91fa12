package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.user.client.ui.Widget;

/**
 * Interface to define what is displayed in a step of the wizard.
 * 
 */
public interface WizardPanel {
	
	/**
	 * The text displayed in the table of contents for the wizard.
	 * @return the text
	 */
	public String getTOCText();
	
	/**
	 * Indicates whether the back button should be enabled.
	 * @return true if the back button should be enabled.
	 */
	public boolean isBackEnabled();
	
	/**
	 * Indicates whether the wizard's next button should be enabled.  The 
	 * {@link WizardPanel#handleNext()} will always be called by the wizard
	 * when the next button is pressed, but the panel will refuse to 
	 * continue if the button in not enabled, so this should be used to keep
	 * the user from continuing when inappropriate.
	 * @return true if next is enabled.
	 */
	public boolean isNextEnabled();
	
	/**
	 * Tells the wizard whether this is the last panel a user must fill in
	 * before finishing the wizard.  {@link WizardPanel#handleNext()} will always
	 * be called by the wizard. When the user presses the next button on the wizard for the last 
	 * panel, this method should handle finishing the wizard as if done at this point
	 * @return true if this will finish the panel
	 */
	public boolean isLast();
	
	/**
	 * The wizard must call this to finish the wiring between panel and 
	 * the wizard interface to the panel.
	 * @param wc the wizard container
	 */
	public void setWizardContainer(WizardContrainer wc);
	
	/**
	 * Returns the Widget to be displayed in the panel when it is visible
	 * in the wizard
	 * @return the displayed widget
	 */
	public Widget getWizardWidget();
	
	/**
	 * Called when user clicks "next" on the wizard.
	 * @return true if it is okay to move to next panel.  false if problem or not ready to continue.  
	 */
	public boolean handleNext();
	
	/**
	 * Will be called before the panel is displayed to see if we can skip it.
	 * Should return true if the panel should be skipped.
	 * @return true if panel should be skipped.
	 */
	public boolean skip();
	
	/**
	 * Set as HTML above the panel each time it is shown.
	 */
	public String getInstructionText();
	
	/**
	 * Called on every navigation to this panel, after it becomes visible. The first panel is shown
	 * at construction without display() or skip() being called.
	 */
	public void display();
	
	
}
