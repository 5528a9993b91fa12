/*
 * Builds random strings of a chosen length from a 62-character table of digits and letters.
 */
package com.dalritra.aa.gwt.common.ui.util;

/**
 * Random identifiers in client code (java.util.UUID is not available in GWT).
 */
public class UUID {

	private static final char[] CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".toCharArray();

	/**
	 * @param len number of characters
	 * @return a random string of len letters and digits
	 */
	public static String uuid(int len) {
		StringBuilder sb = new StringBuilder(len);
		for (int i = 0; i < len; i++) {
			// Math.random() lies in [0, 1), so the index stays within 0..61; for example, 0.999 ×
			// 62 truncates to 61. A len of 0 gives an empty string.
			sb.append(CHARS[(int) (Math.random() * CHARS.length)]);
		}
		return sb.toString();
	}
}
