/*
 * Turns the numeric fields of a MEL entry into display texts by looking up keys built from those
 * numbers in one shared resource bundle. When a key is absent, the matching ".unknown" pattern is
 * used with the number inserted. The bundle is a static field: lockBundle swaps it for the bundle
 * of a locale while holding a static lock, so decoding between lockBundle and unlockBundle uses
 * one locale. Calls made outside that pair use whatever bundle was last selected.
 */
package com.dalritra.devicemgtimpl.protocolhelpers.symbol.mel;

import com.dalritra.devicemgt.ByteUtils;

import devmgr.versioned.symbol.Location;
import devmgr.versioned.symbol.MelEntry;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Decodes raw MEL entries into texts of the bundle {@code MelEventTexts} of this package. A
 * batch is decoded between lockBundle(locale) and unlockBundle(), which selects the bundle of
 * the locale for the calling thread and keeps other threads from switching it meanwhile.
 * <p>
 * The event type of an entry carries its category in bits 12-15.
 */
public class EventDecoder {

	private static final String BUNDLE_NAME = "com.dalritra.devicemgtimpl.protocolhelpers.symbol.mel.MelEventTexts";

	private static final ReentrantLock bundleLock = new ReentrantLock();
	/**
	 * Starts with the US texts, so decoding also works before any lockBundle. It is written only
	 * while bundleLock is held.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.US);

	/**
	 * Selects the texts of the locale (the default bundle when the locale is null or has none)
	 * and holds them until unlockBundle() of the same thread.
	 */
	public static void lockBundle(Locale locale) {
		bundleLock.lock();
		// The lock is taken before the swap, so no other thread can replace the bundle until
		// unlockBundle. The lock is reentrant: nested lockBundle calls each need their own
		// unlockBundle, and an unlock from a thread that does not hold the lock throws
		// IllegalMonitorStateException.
		bundle = ResourceBundle.getBundle(BUNDLE_NAME, locale == null ? Locale.US : locale);
	}

	public static void unlockBundle() {
		bundleLock.unlock();
	}

	public static String getEventCategory(MelEntry e) {
		// Example: event type 0x2801 gives (0x2801 >> 12) & 0xF = 2, so the key is "category.2".
		// If that key is absent, "category.unknown" is formatted with 2.
		int category = (e.getEventType() >> 12) & 0xF;
		return text("category." + category, "category.unknown", category);
	}

	public static String getComponentType(MelEntry e) {
		int type = e.getComponentType().getValue();
		return text("component." + type, "component.unknown", type);
	}

	/**
	 * @return the event type code as 4 hex digits
	 */
	public static String getEventType(MelEntry e) {
		return hex(e.getEventType(), 4);
	}

	public static String getEventPriority(MelEntry e) {
		int priority = e.getPriority().getValue();
		return text("priority." + priority, "priority.unknown", priority);
	}

	/**
	 * @return the time of the entry (the array reports seconds since the epoch)
	 */
	public static Date getDate(MelEntry e) {
		// The 1000L factor keeps the product in long arithmetic.
		return new Date(e.getTimeStamp() * 1000L);
	}

	/**
	 * @return tray and slot of the component, or an empty text when the entry has no location
	 */
	public static String getComponentLocation(MelEntry e) {
		Location location = e.getLocation();
		if (location == null)
			return "";
		String tray = ByteUtils.getHexString(location.getTrayRef().getRefToken());
		// Key and fallback key are the same here, so a bundle without "location" throws
		// MissingResourceException out of the catch block in text.
		return MessageFormat.format(text("location", "location", null), tray, location.getSlot());
	}

	public static String getDescription(MelEntry e) {
		String code = hex(e.getEventType(), 4);
		return text("event." + code, "event.unknown", code);
	}

	/**
	 * @return additional sense code and qualifier, as "0xAA/0xQQ"
	 */
	public static String getAscAscq(MelEntry e) {
		return "0x" + hex(e.getAsc(), 2) + "/0x" + hex(e.getAscq(), 2);
	}

	public static String getEventSourceController(MelEntry e) {
		int slot = e.getReportingController();
		return text("controller." + slot, "controller.unknown", slot);
	}

	private static String hex(int value, int digits) {
		String s = Integer.toHexString(value).toUpperCase();
		// Pads with zeros and never truncates: 0x5 gives "0005", and a value above 0xFFFF gives
		// more than 4 digits.
		while (s.length() < digits)
			s = "0" + s;
		return s;
	}

	/**
	 * The text of key; when the bundle has none, the text of fallbackKey formatted with value.
	 */
	private static String text(String key, String fallbackKey, Object value) {
		// A local copy, so the lookup and its fallback read the same bundle even if lockBundle
		// replaces it in between.
		ResourceBundle b = bundle;
		try {
			return b.getString(key);
		} catch (MissingResourceException ex) {
			// String.valueOf makes MessageFormat insert the digits as they are; a number argument
			// would be formatted with grouping, e.g. 4660 as "4,660". A missing fallback key
			// throws MissingResourceException.
			return MessageFormat.format(b.getString(fallbackKey), String.valueOf(value));
		}
	}
}
