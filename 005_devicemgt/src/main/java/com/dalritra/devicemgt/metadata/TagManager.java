/*
 * Keeps one shared, in-memory map from each tag key to its allowed values, reached through
 * instance(). Every method is synchronized on that single object, so no other caller ever sees a
 * read copy or a multi-step change such as a rename half-done. Keys keep their insertion order,
 * and so do each key's values. Reads go out as copies, and loading replaces everything.
 */
package com.dalritra.devicemgt.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The process-wide registry of tag keys and the values each key allows. Changed only through
 * StorageDeviceManager, which also updates the devices' tags and saves the registry with the
 * array data.
 */
public class TagManager {

	/**
	 * Created eagerly when the class loads, so instance() never returns null and needs no locking.
	 */
	private static final TagManager instance = new TagManager();

	// key -> allowed values, in the order they were added
	private final Map<String, List<String>> tagSets = new LinkedHashMap<String, List<String>>();

	private TagManager() {
	}

	public static TagManager instance() {
		return instance;
	}

	/**
	 * A copy of the registry (key -> values) that can be sent over RPC and changed freely.
	 */
	public synchronized Map<String, List<String>> getTagSets() {
		// The copy is a HashMap, so unlike the registry it does not keep key order. Each value
		// list is copied too, so changing the result never reaches the registry.
		HashMap<String, List<String>> ret = new HashMap<String, List<String>>();
		for (Map.Entry<String, List<String>> e : tagSets.entrySet()) {
			ret.put(e.getKey(), new ArrayList<String>(e.getValue()));
		}
		return ret;
	}

	/**
	 * Replaces the whole registry (loading saved data).
	 */
	public synchronized void setTagSets(Map<String, List<String>> sets) {
		tagSets.clear();
		for (Map.Entry<String, List<String>> e : sets.entrySet()) {
			// Going through addTagKey and addTagValue drops duplicate values, e.g. {"site": ["a",
			// "a", "b"]} is stored as ["a", "b"]. It also keeps keys that have no values and never
			// holds on to the caller's lists.
			addTagKey(e.getKey());
			for (String value : e.getValue()) {
				addTagValue(e.getKey(), value);
			}
		}
	}

	/**
	 * Adds a key without values. Returns false when the key exists already.
	 */
	public synchronized boolean addTagKey(String key) {
		if (tagSets.containsKey(key)) {
			return false;
		}
		tagSets.put(key, new ArrayList<String>());
		return true;
	}

	/**
	 * Adds a value to a key, adding the key when it is new. Returns false when the key has the
	 * value already.
	 */
	public synchronized boolean addTagValue(String key, String value) {
		// Its result is ignored: it only makes sure the list exists, so the get below never
		// returns null.
		addTagKey(key);
		List<String> values = tagSets.get(key);
		if (values.contains(value)) {
			return false;
		}
		values.add(value);
		return true;
	}

	/**
	 * Returns false when there is no such key.
	 */
	public synchronized boolean removeTagKey(String key) {
		return tagSets.remove(key) != null;
	}

	/**
	 * Returns false when the key does not have the value.
	 */
	public synchronized boolean removeTagValue(String key, String value) {
		List<String> values = tagSets.get(key);
		// A missing key reads as false without creating it. List.remove drops the first equal
		// entry, which is the only one because values are kept unique.
		return values != null && values.remove(value);
	}

	/**
	 * Renames a key, keeping its values and its place. Returns false when there is no old key or
	 * the new key exists already.
	 */
	public synchronized boolean renameTagKey(String oldKey, String newKey) {
		if (!tagSets.containsKey(oldKey) || tagSets.containsKey(newKey)) {
			return false;
		}
		// Rebuilding from a copy keeps the renamed key at its old position, e.g. [a, b, c] with b
		// renamed to x gives [a, x, c]. A plain remove and put would move it to the end.
		Map<String, List<String>> copy = new LinkedHashMap<String, List<String>>(tagSets);
		tagSets.clear();
		for (Map.Entry<String, List<String>> e : copy.entrySet()) {
			tagSets.put(e.getKey().equals(oldKey) ? newKey : e.getKey(), e.getValue());
		}
		return true;
	}

	/**
	 * Renames a value of a key in place. Returns false when the key does not have the old value or
	 * has the new one already.
	 */
	public synchronized boolean renameTagValue(String key, String oldValue, String newValue) {
		List<String> values = tagSets.get(key);
		if (values == null || !values.contains(oldValue) || values.contains(newValue)) {
			return false;
		}
		values.set(values.indexOf(oldValue), newValue);
		return true;
	}
}
