package com.dalritra.devicemgt.events;

import com.dalritra.devicemgt.metadata.TagChanges;

/**
 * The system-wide tag definitions changed (server side).
 */
public class TagChangesEvent extends ModelEvent {

	private static final long serialVersionUID = 1L;

	private TagChanges tagChanges;

	public TagChangesEvent() {
	}

	public TagChangesEvent(TagChanges changes) {
		this.tagChanges = changes;
	}

	public TagChanges getTagChanges() {
		return tagChanges;
	}
}
