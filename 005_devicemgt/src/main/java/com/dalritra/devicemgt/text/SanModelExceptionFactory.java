/*
 * Creates exceptions reflectively from a MsgInfo and stamps each one with formatted text. Every
 * public create overload funnels into make. The overloads without a formatter build a new one per
 * call from the thread's locale, and the overloads that take a cause select the two-argument
 * constructor.
 */
package com.dalritra.devicemgt.text;

import java.util.MissingResourceException;

import com.dalritra.devicemgt.DeviceMgmtResourceBundle;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.MsgTag;
import com.dalritra.devicemgt.exceptions.SanModelException;

/**
 * Makes SanModelExceptions (or subclasses) whose message is already formatted from their MsgInfo:
 * by default with the library's bundles in the thread's locale (DeviceMgmtResourceBundle, US
 * English unless the servlet set another).
 */
public class SanModelExceptionFactory {

	private SanModelExceptionFactory() {
	}

	public static SanModelException create(MsgInfo info) {
		return create(SanModelException.class, info);
	}

	public static SanModelException create(MsgInfo info, Throwable cause) {
		return create(SanModelException.class, info, cause);
	}

	/**
	 * Wraps the tag in a new MsgInfo, then follows the MsgInfo-and-cause path.
	 */
	public static SanModelException create(MsgTag tag, Throwable cause) {
		return create(new MsgInfo(tag), cause);
	}

	public static <T extends SanModelException> T create(Class<T> type, MsgInfo info) {
		return make(type, info, null, defaultFormatter());
	}

	public static <T extends SanModelException> T create(Class<T> type, MsgInfo info, Throwable cause) {
		return make(type, info, cause, defaultFormatter());
	}

	public static <T extends SanModelException> T create(Class<T> type, MsgInfo info, MsgInfoFormatter formatter) {
		return make(type, info, null, formatter);
	}

	private static MsgInfoFormatter defaultFormatter() {
		// A new formatter on every call loads bundles again through ResourceBundle, whose own
		// cache keeps repeat loads cheap.
		return MsgInfoFormatter.getFormatter(DeviceMgmtResourceBundle.getPerThreadLocale());
	}

	/**
	 * Builds the exception through its (MsgInfo) or (MsgInfo, Throwable) constructor and sets its
	 * message. A tag without a text in the bundle gives the MsgInfo's key and arguments instead.
	 */
	private static <T extends SanModelException> T make(Class<T> type, MsgInfo info, Throwable cause,
			MsgInfoFormatter formatter) {
		T ret;
		try {
			// A null cause selects the one-argument constructor. A subclass therefore needs a
			// public (MsgInfo) constructor, and a public (MsgInfo, Throwable) constructor whenever
			// a cause is given.
			if (cause == null) {
				ret = type.getConstructor(MsgInfo.class).newInstance(info);
			} else {
				ret = type.getConstructor(MsgInfo.class, Throwable.class).newInstance(info, cause);
			}
		} catch (Exception e) {
			// Any reflective failure becomes an IllegalArgumentException naming the class. This
			// includes a missing public constructor, an abstract type, or an exception thrown by
			// the constructor itself.
			throw new IllegalArgumentException("Cannot create " + type.getName(), e);
		}
		String text;
		try {
			text = formatter.format(info);
		} catch (MissingResourceException e) {
			text = info.toString();
		}
		ret.setMessage(text);
		return ret;
	}
}
