/*
 * Bundles the value spinner's stylesheet and its textbox background image, sharing one INSTANCE
 * made by GWT.create.
 */
package com.dalritra.aa.gwt.common.ui.resources;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundleWithLookup;
import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.ImageResource;

public interface ValueSpinnerResources extends ClientBundleWithLookup{
	public ValueSpinnerResources INSTANCE = (ValueSpinnerResources)GWT.create(ValueSpinnerResources.class);
	
	
	/**
	 * NotStrict allows the stylesheet to contain class selectors with no accessor method; this
	 * return type declares none.
	 */
	@CssResource.NotStrict
    @Source("ValueSpinner.css")
    public CssResource valueSpinnerCss();
    
    @Source("bg_valueSpinnerTextbox.png")
    public ImageResource bg_valueSpinnerTextbox();
		
}
