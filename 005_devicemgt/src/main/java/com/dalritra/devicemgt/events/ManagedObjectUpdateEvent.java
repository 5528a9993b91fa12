/*
 * Collects the differences for one ManagedObjectType in separate maps keyed by object id. A
 * comparison fills the maps through the add methods, and readers use the getters and isEmpty
 * afterwards. Because every map is keyed by getId, adding the same object twice to one category
 * keeps only the last call. The maps are independent, and nothing here keeps an id out of more
 * than one category.
 */
package com.dalritra.devicemgt.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;

/**
 * Objects of one ManagedObjectType that were added, removed or updated between two reads of the
 * array's configuration. For updated objects it also names the @EventCompare fields that changed.
 */
public class ManagedObjectUpdateEvent extends ModelEvent {

	private static final long serialVersionUID = 1L;

	private ManagedObjectType type;
	private HashMap<String, ManagedObject> addedObjects = new HashMap<String, ManagedObject>();
	private HashMap<String, ManagedObject> removedObjects = new HashMap<String, ManagedObject>();
	private HashMap<String, ManagedObject> updatedOnlyObjects = new HashMap<String, ManagedObject>();
	private HashMap<String, List<String>> updatedFields = new HashMap<String, List<String>>();

	/**
	 * Leaves type null.
	 */
	public ManagedObjectUpdateEvent() {
	}

	public ManagedObjectUpdateEvent(ManagedObjectType type) {
		this.type = type;
	}

	public ManagedObjectType getType() {
		return type;
	}

	public void addAddedObject(ManagedObject obj) {
		addedObjects.put(obj.getId(), obj);
	}

	public void addRemovedObject(ManagedObject obj) {
		removedObjects.put(obj.getId(), obj);
	}

	/**
	 * Records the new state of an updated object and the names of its fields that changed.
	 */
	public void addUpdatedObject(ManagedObject obj, List<String> changedFields) {
		updatedOnlyObjects.put(obj.getId(), obj);
		// The field list is copied, so later changes to the caller's list do not alter the event.
		updatedFields.put(obj.getId(), new ArrayList<String>(changedFields));
	}

	/**
	 * True when nothing was added, removed or updated.
	 */
	public boolean isEmpty() {
		// updatedFields is not checked; addUpdatedObject always fills it together with
		// updatedOnlyObjects.
		return addedObjects.isEmpty() && removedObjects.isEmpty() && updatedOnlyObjects.isEmpty();
	}

	/**
	 * Object id -> names of the fields that changed.
	 */
	public Map<String, List<String>> getUpdatedFields() {
		// The live map; its ids are the same as those of getUpdatedOnlyObjects.
		return updatedFields;
	}

	/**
	 * Object id -> new state of the objects that were updated (neither added nor removed).
	 */
	public Map<String, ManagedObject> getUpdatedOnlyObjects() {
		return updatedOnlyObjects;
	}
}
