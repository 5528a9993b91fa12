/*
 * Image bundle for the common widgets. INSTANCE is created once through GWT.create and serves
 * underConstruction.png as an ImageResource.
 */
package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

/**
 * Images of the common UI widgets.
 */
public interface ClientResources extends ClientBundle {

	public static final ClientResources INSTANCE = GWT.create(ClientResources.class);

	@Source("underConstruction.png")
	ImageResource underConstruction();
}
