/*
 * Pairs one tag key with an ordered list of its values.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A tag key with its values.
 */
public class TagContainer implements Serializable {

	private static final long serialVersionUID = 1L;

	private String key;
	private ArrayList<String> values = new ArrayList<String>();

	public TagContainer() {
	}

	public TagContainer(String key, String[] values) {
		this.key = key;
		// Copies the array's elements, so later changes to the array leave this list alone. A null
		// array throws NullPointerException.
		this.values.addAll(Arrays.asList(values));
	}

	public String getKey() {
		return key;
	}

	public List<String> getValues() {
		// Returns the live list, so callers can add or remove values in place.
		return values;
	}
}
