/*
 * Static holder of a per-thread locale with a US English default; no instance is ever made.
 */
package com.dalritra.devicemgt;

import java.util.Locale;

/**
 * The locale of the library's texts for the current thread. The servlet sets it once per call
 * (the browser's locale); library messages made on that thread (SanModelExceptionFactory) are
 * formatted in it. Threads that never set it use US English.
 */
public class DeviceMgmtResourceBundle {

	private static final ThreadLocal<Locale> perThreadLocale = new ThreadLocal<Locale>();

	private DeviceMgmtResourceBundle() {
	}

	public static void setPerThreadLocale(Locale locale) {
		perThreadLocale.set(locale);
	}

	public static Locale getPerThreadLocale() {
		Locale locale = perThreadLocale.get();
		// This also covers a thread that set null; a pooled thread keeps whatever locale was set
		// on it last.
		return locale == null ? Locale.US : locale;
	}
}
