/*
 * Declares localized strings for shared UI widgets. GWT's Messages generator supplies each
 * method's text from per-locale properties, keyed by the method name.
 */
package com.dalritra.aa.gwt.common.ui.resources;

import com.google.gwt.i18n.client.Messages;

public interface CommonGwtMessages extends Messages{
	String CommandPanel_0();

	String FormLabel_5();

	String MiscUIUtils_0();

	String MiscUIUtils_10();

	String MiscUIUtils_11();

	String MiscUIUtils_12();

	String MiscUIUtils_5();

	String MiscUIUtils_6();

	String MiscUIUtils_7();

	String MiscUIUtils_8();

	String MiscUIUtils_9();

	String OKDialog_1();

	String UnderConstructionPopup_0();

	String WaitDialog_1();

	String CancelDialog_1();
	
	
}
