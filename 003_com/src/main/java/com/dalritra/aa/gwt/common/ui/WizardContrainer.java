/*
 * Callbacks a wizard panel uses to tell its container that buttons, labels or completion changed.
 */
package com.dalritra.aa.gwt.common.ui;

public interface WizardContrainer {

	public abstract void buttonStatusChange();
	
	public abstract void finished();
	
	public abstract void setNextLabel(String label);
	
	public abstract void setBackLabel(String label);
	
	public abstract void setCancelLabel(String label);

}
