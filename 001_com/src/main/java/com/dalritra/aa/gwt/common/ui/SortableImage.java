package com.dalritra.aa.gwt.common.ui;

import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.ui.Image;

/**
 * Wrap an image that may be sorted or a part of a stream of values.
 */
public class SortableImage 
	extends Image
	implements  Comparable<SortableImage>
	{
	public SortableImage(){}
	
	public SortableImage(@SuppressWarnings("hiding") Element element) 
		{
		super(element);
		}
	
	public SortableImage(ImageResource resource)
		{
		super(resource);
		}
	
	public SortableImage(String url)
		{
		super(url);
		}
	
	public SortableImage(String url, int left, int top, int widht, int height)
		{
		super(url, left, top, widht, height);
		}

	/**
	 * This implementation compares images on their url and does
	 * not validate the contents of the img tag at a pixel level.
	 */
	@Override
	public int compareTo(SortableImage other) 
		{
		// Images are ordered by URL string only. Two images with the same URL but different
		// clipping compare as 0.
		return this.getUrl().compareTo(other.getUrl());
		}
	
	@Override
	public boolean equals(Object obj) 
		{
		if (obj == this)
			return true;
		if (!(obj instanceof SortableImage))
			return false;
		
		SortableImage imageArg = (SortableImage) obj;
		// Equality follows compareTo, so the same URL means equal.
		return this.getUrl().equals(imageArg.getUrl());
		}
	
	@Override
	public int hashCode() 
		{
		return this.getUrl().hashCode();
		}
	}
