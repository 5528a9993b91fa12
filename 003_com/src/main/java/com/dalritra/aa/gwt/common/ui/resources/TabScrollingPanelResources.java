/*
 * Declares left and right arrow images for scrolling tabs, which can also be fetched by name. It
 * has no INSTANCE, so callers create one themselves.
 */
package com.dalritra.aa.gwt.common.ui.resources;

import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.ImageResource;

public interface TabScrollingPanelResources extends ClientBundleWithLookup{
	@Source("tabScrollLeft.png")
	ImageResource arrowLeft();

	@Source("tabScrollRight.png")
	ImageResource arrowRight();
}
