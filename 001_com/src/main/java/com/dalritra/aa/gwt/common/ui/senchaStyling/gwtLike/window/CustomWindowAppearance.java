/*
 * Supplies the look of GXT dialog windows by building on the framed-panel base appearance. It
 * merges the base panel, window and gray window stylesheets into one style that also yields the
 * ghost class. It wraps the body in a nested div frame that has its own stylesheet and border
 * images, and gives the header its own resources with an extra stylesheet. The no-argument
 * constructor creates every resource bundle through GWT deferred binding.
 */
package com.dalritra.aa.gwt.common.ui.senchaStyling.gwtLike.window;

import com.google.gwt.core.client.GWT;
import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;
import com.sencha.gxt.theme.base.client.frame.NestedDivFrame;
import com.sencha.gxt.theme.base.client.panel.ContentPanelBaseAppearance;
import com.sencha.gxt.theme.base.client.panel.FramedPanelBaseAppearance;
import com.sencha.gxt.theme.base.client.widget.HeaderDefaultAppearance;
import com.sencha.gxt.theme.blue.client.panel.BlueFramedPanelAppearance;
import com.sencha.gxt.widget.core.client.Window;

/**
 * Default appearance of dialog windows.
 */
public class CustomWindowAppearance extends FramedPanelBaseAppearance implements Window.WindowAppearance
{
	/**
	 * Adds ghost() to the framed-panel style. Its class name comes from the stylesheets listed on
	 * style() in CustomWindowResources.
	 */
	public interface CustomWindowStyle extends BlueFramedPanelAppearance.FramedPanelStyle
	{
		String ghost();
	}

	/**
	 * A bundle of resources that are used to render dialog windows.
	 */
	public interface CustomWindowResources extends ContentPanelBaseAppearance.ContentPanelResources, ClientBundle
	{
		/**
		 * The three stylesheets are combined in the listed order into one CssResource. Each style
		 * method, ghost included, must match a class in one of them.
		 */
		@Override
		@Source({"com/sencha/gxt/theme/base/client/panel/ContentPanel.css",
				"com/sencha/gxt/theme/base/client/window/Window.css",
				"com/sencha/gxt/theme/gray/client/window/GrayWindow.css"})
		CustomWindowStyle style();
	}

	public interface CustomHeaderStyle extends HeaderDefaultAppearance.HeaderStyle
	{

	}

	public interface CustomHeaderResources extends HeaderDefaultAppearance.HeaderResources
	{
		/**
		 * The package-relative CustomWindowHeader.css is combined after the base header
		 * stylesheet.
		 */
		@Source({"com/sencha/gxt/theme/base/client/widget/Header.css", "CustomWindowHeader.css"})
		CustomHeaderStyle style();
	}

	public interface CustomWindowDivFrameStyle extends NestedDivFrame.NestedDivFrameStyle
	{

	}

	public interface CustomWindowDivFrameResources extends FramedPanelDivFrameResources, ClientBundle
	{
		/**
		 * The package-relative CustomWindowDivFrame.css is combined after the base nested frame
		 * stylesheet.
		 */
		@Source({"com/sencha/gxt/theme/base/client/frame/NestedDivFrame.css", "CustomWindowDivFrame.css"})
		CustomWindowDivFrameStyle style();

		@Source("com/sencha/gxt/theme/base/client/shared/clear.gif")
		ImageResource background();

		ImageResource topLeftBorder();

		/**
		 * The top edge is tiled horizontally across the frame width.
		 */
		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Horizontal)
		ImageResource topBorder();

		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Both)
		ImageResource topRightBorder();

		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Vertical)
		ImageResource leftBorder();

		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Both)
		ImageResource rightBorder();

		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Both)
		ImageResource bottomLeftBorder();

		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Both)
		ImageResource bottomBorder();

		@ImageResource.ImageOptions(repeatStyle = ImageResource.RepeatStyle.Both)
		ImageResource bottomRightBorder();
	}

	/**
	 * Captured from the resources at construction so that ghostClass can return the class name
	 * without a lookup.
	 */
	private CustomWindowStyle style;

	public CustomWindowAppearance()
	{
		this(GWT.<CustomWindowAppearance.CustomWindowResources>create(CustomWindowAppearance.CustomWindowResources.class));
	}

	public CustomWindowAppearance(CustomWindowResources resources)
	{
		// The superclass receives the window resources, a generated framed-panel template and a
		// nested div frame built from the custom frame resources.
		super(resources,
				GWT.<FramedPanelTemplate>create(FramedPanelTemplate.class),
				new NestedDivFrame(GWT.<CustomWindowDivFrameResources>create(CustomWindowDivFrameResources.class)));

		this.style = resources.style();
	}

	@Override
	public HeaderDefaultAppearance getHeaderAppearance()
	{
		// Each call builds a new header appearance from the custom header resources.
		return new HeaderDefaultAppearance(GWT.<CustomHeaderResources>create(CustomHeaderResources.class));
	}

	@Override
	public String ghostClass()
	{
		return style.ghost();
	}
}
