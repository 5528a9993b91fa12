/*
 * Subclasses supply three hooks: how to key an object, how to pull the objects from a graph and
 * how to build the model object. generateEvents drives them by indexing both graphs by key, then
 * walking the new keys for additions and updates and the old keys for removals. All changes of one
 * run land in a single ManagedObjectUpdateEvent, so callers get a list of zero or one events. An
 * instance holds only its type and comparator, so it can be reused for any number of graph pairs.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.events.ManagedObjectUpdateEvent;
import com.dalritra.devicemgt.events.ModelEvent;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.EventCompare;
import com.dalritra.devicemgt.model.ManagedObject;
import com.dalritra.devicemgt.model.ManagedObjectType;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolCompare;

import devmgr.versioned.symbol.ObjectBundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Diffs one kind of protocol object between two object graphs of an array. Objects are matched by
 * getRefString(); the result is one ManagedObjectUpdateEvent of the generator's type holding the
 * added, removed and updated objects (as model objects), or no event when nothing changed.
 * <p>
 * An object counts as updated when the comparator names changed fields; without a comparator the
 * fields marked {@link EventCompare} of the two model objects are compared.
 * 
 * @param <T> protocol object type
 */
public abstract class ModelEventUpdateGenerator<T> {

	private final ManagedObjectType type;
	private final SymbolCompare<T> comparator;

	/**
	 * @param comparator may be null: then the @EventCompare fields of the model objects decide
	 */
	public ModelEventUpdateGenerator(ManagedObjectType type, SymbolCompare<T> comparator) {
		this.type = type;
		this.comparator = comparator;
	}

	/**
	 * @return the identity of the object, the same in every graph
	 */
	public abstract String getRefString(T symOb);

	/**
	 * @return the objects of the kind in the graph (null counts as none)
	 */
	public abstract T[] getArrayOfOb(ObjectBundle graph);

	public abstract ManagedObject makeManagedObject(T symOb, ObjectBundle bundle);

	public List<ModelEvent> generateEvents(ObjectBundle oldBundle, ObjectBundle newBundle) throws SanModelException {
		// LinkedHashMap keeps graph order, so added and updated objects follow the new graph's
		// order and removed ones the old graph's. Objects sharing a key collapse to the last one.
		Map<String, T> oldObs = map(oldBundle);
		Map<String, T> newObs = map(newBundle);
		ManagedObjectUpdateEvent event = new ManagedObjectUpdateEvent(type);

		for (Map.Entry<String, T> e : newObs.entrySet()) {
			T oldOb = oldObs.get(e.getKey());
			if (oldOb == null) {
				event.addAddedObject(makeManagedObject(e.getValue(), newBundle));
			} else {
				// The new model object is built before the comparison so the same instance is both
				// compared (without a comparator) and reported as updated.
				ManagedObject newMo = makeManagedObject(e.getValue(), newBundle);
				List<String> changed;
				// The comparator sees the raw protocol objects. Without it, each side is converted
				// with its own graph, so values derived from other objects of the graph are
				// compared as the model computes them.
				if (comparator != null)
					changed = comparator.compare(oldOb, e.getValue());
				else
					changed = compareFields(makeManagedObject(oldOb, oldBundle), newMo);
				// An empty list means no update, so an object that changed only outside the
				// compared fields produces no event.
				if (!changed.isEmpty())
					event.addUpdatedObject(newMo, changed);
			}
		}
		for (Map.Entry<String, T> e : oldObs.entrySet()) {
			if (!newObs.containsKey(e.getKey()))
				event.addRemovedObject(makeManagedObject(e.getValue(), oldBundle));
		}

		List<ModelEvent> ret = new ArrayList<ModelEvent>();
		if (!event.isEmpty())
			ret.add(event);
		return ret;
	}

	private Map<String, T> map(ObjectBundle bundle) {
		Map<String, T> ret = new LinkedHashMap<String, T>();
		T[] obs = getArrayOfOb(bundle);
		if (obs != null) {
			for (T ob : obs)
				ret.put(getRefString(ob), ob);
		}
		return ret;
	}

	/**
	 * @return names of the @EventCompare fields (of the class and its superclasses) that differ
	 */
	static List<String> compareFields(ManagedObject oldMo, ManagedObject newMo) {
		List<String> ret = new ArrayList<String>();
		// Walks from the concrete class up to but not including Object, so annotated fields
		// inherited from model base classes are compared too. Fields are read from oldMo by
		// newMo's class, so both must be of that class.
		for (Class<?> c = newMo.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getAnnotation(EventCompare.class) == null)
					continue;
				f.setAccessible(true);
				try {
					// deepEquals compares arrays element by element and treats two nulls as equal;
					// a field going from null to any value is reported.
					if (!Objects.deepEquals(f.get(oldMo), f.get(newMo)))
						ret.add(f.getName());
				} catch (IllegalAccessException e) {
					// setAccessible made every field readable
					throw new IllegalStateException(e);
				}
			}
		}
		return ret;
	}
}
