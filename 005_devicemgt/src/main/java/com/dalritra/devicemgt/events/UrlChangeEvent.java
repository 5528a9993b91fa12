/*
 * Holds the new address list; the no-argument constructor leaves it null.
 */
package com.dalritra.devicemgt.events;

import java.util.ArrayList;
import java.util.List;

/**
 * The management addresses of an array changed.
 */
public class UrlChangeEvent extends ModelEvent {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> urls;

	public UrlChangeEvent() {
	}

	public UrlChangeEvent(List<String> urls) {
		// Copied, so later changes to the caller's list do not reach the event.
		this.urls = new ArrayList<String>(urls);
	}

	public List<String> getUrls() {
		return urls;
	}
}
