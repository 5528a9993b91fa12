/*
 * Supplies a shared, serializable comparator that orders strings ignoring case.
 */
package com.dalritra.devicemgt.shared.util;

import java.io.Serializable;
import java.util.Comparator;

/**
 * String helpers that also run in the browser (GWT has no String.CASE_INSENSITIVE_ORDER).
 */
public class StringUtils {

	/**
	 * Orders strings ignoring case, like String.CASE_INSENSITIVE_ORDER.
	 */
	public static final Comparator<String> CASE_INSENSITIVE_ORDER = new CaseInsensitiveComparator();

	private static class CaseInsensitiveComparator implements Comparator<String>, Serializable {

		private static final long serialVersionUID = 1L;

		@Override
		public int compare(String s1, String s2) {
			// Throws NullPointerException if either string is null. For non-null input it gives,
			// for example, a negative value for apple against Banana.
			return s1.compareToIgnoreCase(s2);
		}
	}

	/**
	 * The private constructor means the class cannot be instantiated from outside.
	 */
	private StringUtils() {
	}
}
