/*
 * Loads the string bundle by its fixed name. The no-argument getter caches the default-locale
 * bundle in a static field. The locale getter loads on each call and falls back to that cached
 * bundle.
 */
package com.dalritra.aa.arraymgt.server;

import java.util.Locale;
import java.util.ResourceBundle;

public class ArrayMgmtResourceBundle {
	private static ResourceBundle propBundle = null;
	private static String bundleName = "com.dalritra.aa.arraymgt.client.resources.ArrayMgmtResourceStrings";;

	public synchronized static ResourceBundle getBundle() {
		
		if (propBundle == null){
			try{
				propBundle = ResourceBundle.getBundle(bundleName);
			}catch(Exception ex){
				// On failure this returns null and nothing is cached, so the next call tries the
				// load again.
				return propBundle;		
			}
		}
		return propBundle;
	}
	
	public synchronized static ResourceBundle getBundle(Locale _l) {
		// Falls back to the cached bundle, which stays null until the no-argument getter has
		// loaded it.
		ResourceBundle b = propBundle;
		
		try {
			b = ResourceBundle.getBundle(bundleName, _l);
		} catch (Exception _ex) {
		}
		
		return (b);
	}
}
