package com.dalritra.aa.gwt.common.ui;

/**
 * An input widget that can check the syntax of its own content (FormValidator marks the widgets
 * whose content fails).
 */
public interface InputValidation {

	/**
	 * @return true if the current content is valid
	 */
	boolean validateContent();
}
