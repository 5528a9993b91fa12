/*
 * Bundles the shared busy-indicator GIF. INSTANCE is built once by GWT.create, and
 * ClientBundleWithLookup also lets callers fetch the image by name.
 */
package com.dalritra.aa.gwt.common.ui.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.ImageResource;

/**
 * Resources and constants used by generic GWT classes.
 */
public interface GwtCommonResources extends ClientBundleWithLookup{
	public static final GwtCommonResources INSTANCE = GWT.create(GwtCommonResources.class);

	@Source("busy.gif")
	ImageResource busyImage();
}
