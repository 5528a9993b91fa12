package com.dalritra.aa.gwt.common.ui;

import com.sencha.gxt.core.client.ValueProvider;

/**
 * Useful for read-only value providers. However, Grid requires that
 * path is non-null. Therefore, return a string, even empty to avoid issues.
 * 
 * <p>However, this does not handle the case where the local, POJO type
 * is the same object that comes over the the bridge</p>
 *
 * @param <T> the object type
 * @param <V> the field type
 */
public abstract class ReadOnlyValueProvider<T, V> implements ValueProvider<T, V>
	{
	// default path to empty string
	protected String path = "";
	
	/**
	 * Empty ValueProvider with default path of "".
	 */
	public ReadOnlyValueProvider(){}
	
	/**
	 * Set the base path for PropertyAccess lookups.
	 * @param path
	 */
	public ReadOnlyValueProvider(String path)
		{
		// The value is stored as given. The "" default applies only to the no-argument
		// constructor.
		this.path = path;
		}
	
	@Override
	public void setValue(T object, V value) 
		{
		// The value is discarded and the object is never modified; only a console line is printed.
		System.out.println("ReadOnly ValueProvider attempted to set value for Object '" + 
				object.toString() + "'");
		}

	@Override
	public String getPath() 
		{
		return path;
		}
	
	}
