/*
 * Exercises the singleton TagManager: adding, renaming and removing tag keys and values, and the
 * copies handed out by getTagSets.
 */
package com.dalritra.devicemgt.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class TagManagerTest {

	@Test
	public void renamesKeysAndValuesAndHandsOutCopies() {
		TagManager tm = TagManager.instance();
		// The singleton is shared across tests, so its tag sets are reset first.
		tm.setTagSets(new HashMap<String, List<String>>());
		tm.addTagValue("site", "north");
		tm.addTagValue("site", "south");
		assertFalse(tm.addTagValue("site", "north"));

		assertTrue(tm.renameTagKey("site", "location"));
		assertTrue(tm.renameTagValue("location", "north", "east"));
		// Renaming onto a value the key already has is refused.
		assertFalse(tm.renameTagValue("location", "east", "south"));

		Map<String, List<String>> sets = tm.getTagSets();
		assertEquals(Arrays.asList("east", "south"), sets.get("location"));
		assertFalse(sets.containsKey("site"));
		// getTagSets hands out copies: clearing this list leaves the manager's two values in
		// place.
		sets.get("location").clear();
		assertEquals(2, tm.getTagSets().get("location").size());

		assertTrue(tm.removeTagValue("location", "east"));
		assertTrue(tm.removeTagKey("location"));
		assertTrue(tm.getTagSets().isEmpty());
	}
}
