package com.dalritra.devicemgt.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dalritra.devicemgt.model.TagContainer;

/**
 * The difference between two tag sets: per key, the values added and the values removed. A key
 * that appears or disappears is listed with all its values (or with none, when it has none).
 */
public class TagChanges implements Serializable {

	private static final long serialVersionUID = 1L;

	private HashMap<String, List<String>> added = new HashMap<String, List<String>>();
	private HashMap<String, List<String>> removed = new HashMap<String, List<String>>();

	public TagChanges() {
	}

	public static TagChanges getTagChanges(Collection<TagContainer> oldTags, Collection<TagContainer> newTags) {
		Map<String, List<String>> oldMap = toMap(oldTags);
		Map<String, List<String>> newMap = toMap(newTags);
		TagChanges ret = new TagChanges();
		diff(newMap, oldMap, ret.added);
		diff(oldMap, newMap, ret.removed);
		return ret;
	}

	private static Map<String, List<String>> toMap(Collection<TagContainer> tags) {
		Map<String, List<String>> ret = new HashMap<String, List<String>>();
		for (TagContainer tc : tags) {
			ret.put(tc.getKey(), tc.getValues());
		}
		return ret;
	}

	/**
	 * Puts into result what "from" has and "other" has not.
	 */
	private static void diff(Map<String, List<String>> from, Map<String, List<String>> other,
			Map<String, List<String>> result) {
		for (Map.Entry<String, List<String>> e : from.entrySet()) {
			List<String> otherValues = other.get(e.getKey());
			if (otherValues == null) {
				result.put(e.getKey(), new ArrayList<String>(e.getValue()));
				continue;
			}
			List<String> values = new ArrayList<String>(e.getValue());
			values.removeAll(otherValues);
			if (!values.isEmpty()) {
				result.put(e.getKey(), values);
			}
		}
	}

	public boolean containsChanges() {
		return !added.isEmpty() || !removed.isEmpty();
	}
}
