/*
 * Serializable value object whose title and url are fixed at construction. The no-argument
 * constructor leaves both null and exists so serialization can create instances.
 */
package com.dalritra.aa.gwt.common.ui;

import java.io.Serializable;

/**
 * A navigation link of the top panel: the title shown and the url it opens.
 */
public class NavigationTarget implements Serializable {

	private String title;
	private String url;

	public NavigationTarget() {}

	public NavigationTarget(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
