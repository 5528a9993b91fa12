/*
 * Holds one array's stored settings as a serializable bean. Its address list and tag map are never
 * null and belong to the object: the setters and the copy constructor copy what they are given,
 * while getUrls and getAllTags return the live collections. addUrl keeps the address list free of
 * duplicates, but setUrls takes the list as given, duplicates included.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The stored description of one managed array: id (assigned by the server), name, WWN,
 * management addresses, password, tags (one value per tag key) and the folder it is in. Sent to
 * and from the browser.
 */
public class ArrayMetaData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String arrayName;
	private String arrayWwn;
	private ArrayList<String> urls = new ArrayList<String>();
	private String passwd;
	private HashMap<String, String> tags = new HashMap<String, String>();
	private String parentFolderId;
	private boolean needsAttention;
	private boolean validatePasswordOnAdd;

	public ArrayMetaData() {
	}

	/**
	 * A copy whose address list and tag map are the copy's own.
	 */
	public ArrayMetaData(ArrayMetaData toCopy) {
		this.id = toCopy.id;
		this.arrayName = toCopy.arrayName;
		this.arrayWwn = toCopy.arrayWwn;
		// addAll and putAll fill this object's own fresh collections, so later changes to either
		// object do not reach the other; the string elements themselves are shared.
		this.urls.addAll(toCopy.urls);
		this.passwd = toCopy.passwd;
		this.tags.putAll(toCopy.tags);
		this.parentFolderId = toCopy.parentFolderId;
		this.needsAttention = toCopy.needsAttention;
		this.validatePasswordOnAdd = toCopy.validatePasswordOnAdd;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getArrayName() {
		return arrayName;
	}

	public void setArrayName(String arrayName) {
		this.arrayName = arrayName;
	}

	public String getArrayWwn() {
		return arrayWwn;
	}

	public void setArrayWwn(String arrayWwn) {
		this.arrayWwn = arrayWwn;
	}

	/**
	 * The management addresses (controller IPs or the in-band host); never null.
	 */
	public List<String> getUrls() {
		// Returns the live list, so adding to it changes this array's addresses. After setUrls the
		// earlier list is detached, and changes made to it are lost.
		return urls;
	}

	public void setUrls(List<String> urls) {
		// A fresh list is made so the caller's list is never kept; null clears the addresses
		// instead of leaving the field null.
		this.urls = new ArrayList<String>();
		if (urls != null) {
			this.urls.addAll(urls);
		}
	}

	/**
	 * Adds the address unless the array already has it.
	 */
	public void addUrl(String url) {
		// A linear contains check keeps the order of first addition, e.g. adding a, b, a gives [a,
		// b].
		if (!urls.contains(url)) {
			urls.add(url);
		}
	}

	/**
	 * Adds each address the array does not have yet.
	 */
	public void addUrl(List<String> urls) {
		for (String url : urls) {
			addUrl(url);
		}
	}

	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;
	}

	/**
	 * Tag key -> value of this array.
	 */
	public Map<String, String> getAllTags() {
		// Returns the live map, in the same way as getUrls.
		return tags;
	}

	/**
	 * Replaces all tags of the array.
	 */
	public void setAllTags(Map<String, String> tags) {
		this.tags = new HashMap<String, String>();
		if (tags != null) {
			this.tags.putAll(tags);
		}
	}

	/**
	 * Same as setAllTags.
	 */
	public void setTags(Map<String, String> tags) {
		setAllTags(tags);
	}

	public Set<String> getTagKeys() {
		// A view backed by the current map, so removing a key through it removes that tag. After
		// setAllTags the view still refers to the replaced map.
		return tags.keySet();
	}

	public String getTagValue(String key) {
		return tags.get(key);
	}

	public String getParentFolderId() {
		return parentFolderId;
	}

	public void setParentFolderId(String parentFolderId) {
		this.parentFolderId = parentFolderId;
	}

	public boolean isNeedsAttention() {
		return needsAttention;
	}

	public void setNeedsAttention(boolean needsAttention) {
		this.needsAttention = needsAttention;
	}

	/**
	 * When set, the platform checks the password with the array before it takes the array on.
	 */
	public boolean isValidatePasswordOnAdd() {
		return validatePasswordOnAdd;
	}

	public void setValidatePasswordOnAdd(boolean validatePasswordOnAdd) {
		this.validatePasswordOnAdd = validatePasswordOnAdd;
	}

	@Override
	public String toString() {
		return "ArrayMetaData id=" + id + " name=" + arrayName + " wwn=" + arrayWwn + " urls=" + urls;
	}
}
