/*
 * Defines what every wizard step supplies to the container: its TOC text, button visibility and
 * enabled flags, its widget, a veto on Next, a skip flag, the instruction text and height, and the
 * elements it registers for tab order.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.dom.client.Element;
import com.google.gwt.user.client.ui.Widget;

import java.util.List;

public interface WizardPanel{
	public String getTOCText();
	public boolean isBackEnabled();
	public boolean isNextEnabled();
	public boolean isBackVisible();
	public boolean isNextVisible();
	public boolean isLast();
	public void setWizardContainer( WizardContrainer wc );
	public Widget getWizardWidget();
	public boolean handleNext();
	public boolean skip();
	public String getInstructionText();
	public String getInstructionsAreaHeight();
	public void display();
	public List<Element> getTabOrderedElements();
}
