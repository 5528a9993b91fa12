/*
 * Formats byte counts with binary (1024) units and toggles text selection in IE, using small
 * static helpers that share no state.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.NumberFormat;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

public class MiscUIUtils {
  private static final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);
	public MiscUIUtils(){}
	/**
	 * Divides by 1024 until the quotient is zero, formatting the last fractional quotient and
	 * counting the steps to choose the unit. For example, 1536 with one decimal place gives
	 * pattern "0.0", one step, "1.5" and the MiscUIUtils_5 unit. Any value under 1024, such as
	 * 500, skips the loop and returns "0" with the MiscUIUtils_0 unit.
	 */
	public static String getCapacityString(long capacity,int decimalPlaces){
		int numThousands = 0;
		String byteString = resource.MiscUIUtils_0();
		
		// Builds a pattern such as "0.00" for two decimal places, or just "0" for zero.
		StringBuffer strBuf = new StringBuffer("0");
		if(decimalPlaces > 0)
			strBuf.append(".");
		
		for(int x = 0 ; x< decimalPlaces ; x++){
			strBuf.append("0");
		}
		String formattedResult = "0";		
		while((capacity / 1024) != 0) {
		  double temp = capacity / 1024.0;
			formattedResult = NumberFormat.getFormat(strBuf.toString()).format(temp);
		  capacity = capacity / 1024;
			numThousands++;
		}
		switch (numThousands) {
		case 1:
			byteString = resource.MiscUIUtils_5();
			break;
		case 2:
			byteString = resource.MiscUIUtils_6();
			break;
		case 3:
			byteString = resource.MiscUIUtils_7();
			break;
		case 4:
			byteString = resource.MiscUIUtils_8();
			break;
		case 5:
			byteString = resource.MiscUIUtils_9();
			break;
		case 6:
			byteString = resource.MiscUIUtils_10();
			break;
		case 7:
			byteString = resource.MiscUIUtils_11();
			break;
		case 8:
			byteString = resource.MiscUIUtils_12();
			break;
		default:
			break;			
		}
		return formattedResult + byteString;
	}
  /**
   * JSNI code that marks the document body unselectable only when the user agent contains MSIE
   * past its first character. enableIESelection reverses it.
   */
  public static native void preventIESelection() /*-{

  var ie = navigator.userAgent.indexOf('MSIE')
  // Disable text selection 
  if (ie > 0) {
    // we are internet explorer
      //for IE
      $doc.body.setAttribute("unselectable","on");
  }
    

  }-*/;
  public static native void enableIESelection() /*-{

  var ie = navigator.userAgent.indexOf('MSIE')
  // Enable text selection 
  if (ie > 0) {
    // we are internet explorer
      //for IE
      $doc.body.setAttribute("unselectable","off");
  }
    

  }-*/;
  /**
   * Falls back to appVersion when userAgent is empty or missing.
   */
  public static native String getUserAgent() /*-{
	var agent = navigator.userAgent || navigator.appVersion;
	return agent;
  }-*/;

}
