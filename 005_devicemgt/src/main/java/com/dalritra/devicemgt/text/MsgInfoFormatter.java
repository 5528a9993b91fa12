/*
 * Builds user-facing text from a MsgInfo. It looks up a pattern for the MsgInfo's tag, fills it
 * with MessageFormat, and for array return codes appends the code's own text. The factory methods
 * load both bundles for a locale through a class loader. The instance keeps them in final fields
 * and only reads them, so one formatter can serve many messages.
 */
package com.dalritra.devicemgt.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import com.dalritra.devicemgt.exceptions.CodeType;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;

/**
 * Turns a MsgInfo into text. The message bundle holds one pattern per tag key ({0}, {1}, ... are
 * the MsgInfo's arguments); the code bundle holds the texts of the array's return codes, under
 * the keys CodeType.SymbolRetCode.getTagForCode(code).
 */
public class MsgInfoFormatter {

	/**
	 * getFormatter(Locale) joins this prefix and a base name with a dot to form each bundle name.
	 */
	private static final String RES_PATH = "com.dalritra.devicemgt.text";
	private static final String MSG_BUNDLE = "DeviceMgmtExceptions";
	private static final String CODE_BUNDLE = "SymbolRetCodes";

	private final Locale locale;
	private final ResourceBundle msgBundle;
	private final ResourceBundle codeBundle;

	public MsgInfoFormatter(Locale locale, ResourceBundle msgBundle, ResourceBundle codeBundle) {
		this.locale = locale;
		this.msgBundle = msgBundle;
		this.codeBundle = codeBundle;
	}

	/**
	 * A formatter over the library's own message and return-code bundles.
	 */
	public static MsgInfoFormatter getFormatter(Locale locale) {
		return getFormatter(locale, RES_PATH + "." + MSG_BUNDLE, RES_PATH + "." + CODE_BUNDLE);
	}

	/**
	 * A formatter over the named bundles. They are looked up through the thread's context class
	 * loader first, so a web application's own bundles are found although this library is loaded
	 * by the server.
	 */
	public static MsgInfoFormatter getFormatter(Locale locale, String msgBundleName, String codeBundleName) {
		return new MsgInfoFormatter(locale, loadBundle(msgBundleName, locale), loadBundle(codeBundleName, locale));
	}

	private static ResourceBundle loadBundle(String name, Locale locale) {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		// A thread may carry no context loader. Falling back to this class's own loader keeps the
		// lookup from running with a null loader.
		if (loader == null) {
			loader = MsgInfoFormatter.class.getClassLoader();
		}
		// Throws MissingResourceException when no bundle is found for the name, so a missing
		// bundle fails when the formatter is created, not when formatting.
		return ResourceBundle.getBundle(name, locale, loader);
	}

	/**
	 * Package of the library's bundles.
	 */
	public static String getResPath() {
		return RES_PATH;
	}

	/**
	 * The text of the exception's MsgInfo; an exception without one keeps its own message.
	 */
	public String format(SanModelException e) {
		MsgInfo info = e.getMsgInfo();
		if (info == null) {
			// May be null when the exception was built without a message.
			return e.getMessage();
		}
		return format(info);
	}

	/**
	 * The tag's pattern filled with the arguments. A return code that has a text in the code
	 * bundle adds that text. Throws MissingResourceException when the tag has no pattern.
	 */
	public String format(MsgInfo info) {
		String pattern = msgBundle.getString(info.getTag().getKey());
		// Patterns follow MessageFormat syntax, so a literal apostrophe must be written twice.
		// Passing the locale makes number arguments format for it, e.g. 1234 as 1,234 in US
		// English.
		String text = new MessageFormat(pattern, locale).format(info.getArgs());
		// An identity check on the enum constant. Codes of any other CodeType never look in the
		// code bundle.
		if (info.getCodeType() == getCodeType()) {
			String codeKey = getCodeType().getTagForCode(info.getCode());
			// The containsKey check lets a code with no text pass silently. The result is then
			// just the filled pattern, such as Create failed for vol1.
			if (codeBundle.containsKey(codeKey)) {
				// The code text is joined after a single space.
				text = text + " " + codeBundle.getString(codeKey);
			}
		}
		return text;
	}

	/**
	 * Exposes the loaded code bundle so callers can look up code texts directly.
	 */
	public ResourceBundle getCodeBundle() {
		return codeBundle;
	}

	/**
	 * The kind of code the code bundle holds texts for.
	 */
	public CodeType getCodeType() {
		// Always SymbolRetCode. format compares against this value, so a subclass that overrides
		// it changes which codes receive bundle text.
		return CodeType.SymbolRetCode;
	}
}
