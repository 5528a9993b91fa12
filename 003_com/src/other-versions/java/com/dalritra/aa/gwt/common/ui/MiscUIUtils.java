package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.i18n.client.NumberFormat;
import com.dalritra.aa.gwt.common.ui.resources.CommonGwtMessages;

public class MiscUIUtils {
    private static final CommonGwtMessages resource = GWT.create(CommonGwtMessages.class);

    /**
     * Formats a capacity in bytes using the largest unit (powers of 1024) that keeps the
     * value at or above one, so the integer part has 1-4 digits. Values below 1024 are
     * shown as whole bytes. Negatives are supported.
     *
     * @param capacity
     *        the capacity value in bytes
     *
     * @param decimalPlaces
     *            the number of decimal places for the result.
     *
     * @return formated capacity string
     */
    public static String getCapacityString(long capacity, int decimalPlaces) {
        // Example: capacity 1536, decimalPlaces 1 gives pattern "0.0". One pass yields 1.5 and
        // numThousands 1, so the result is "1.5" followed by the MiscUIUtils_5 unit.
        int numThousands = 0;
        String byteString = resource.MiscUIUtils_0(); //$NON-NLS-1$
        String formatString = "0";

        // decimalPlaces of zero or less gives pattern "0", a whole number with no decimal point.
        if (decimalPlaces > 0) {
            formatString += ".";
        }
        
        for (int x = 0; x < decimalPlaces; x++) {
            formatString += "0"; 
        }
        
        // A value whose magnitude is below 1024 never enters the loop and is shown unformatted,
        // with the MiscUIUtils_0 unit.
        String formattedResult = String.valueOf(capacity);
        // Java integer division truncates toward zero, so negative values scale the same way as
        // positive ones. Each pass divides the value already cut to whole units of the previous
        // step.
        while (capacity / 1024 != 0) {
            double temp = ((double) capacity) / 1024.0;
            formattedResult = NumberFormat.getFormat(formatString).format(temp);
            capacity /= 1024;
            numThousands++;
        }

        switch (numThousands) {
        case 1:
            byteString = resource.MiscUIUtils_5(); //$NON-NLS-1$
            break;
        case 2:
            byteString = resource.MiscUIUtils_6(); //$NON-NLS-1$
            break;
        case 3:
            byteString = resource.MiscUIUtils_7(); //$NON-NLS-1$
            break;
        case 4:
            byteString = resource.MiscUIUtils_8(); //$NON-NLS-1$
            break;
        case 5:
            byteString = resource.MiscUIUtils_9(); //$NON-NLS-1$
            break;
        case 6:
            byteString = resource.MiscUIUtils_10(); //$NON-NLS-1$
            break;
        case 7:
            byteString = resource.MiscUIUtils_11(); //$NON-NLS-1$
            break;
        case 8:
            byteString = resource.MiscUIUtils_12(); //$NON-NLS-1$
            break;
        default:
            break;
        }
        return formattedResult + byteString;
    }

    public static native String getUserAgent() /*-{
                                               return navigator.userAgent;
                                               }-*/;

    public static native void preventIESelection() /*-{
                                                   $doc.onselectstart = function() { return false; };
                                                   }-*/;

    public static native void enableIESelection() /*-{
                                                  $doc.onselectstart = null;
                                                  }-*/;
}
