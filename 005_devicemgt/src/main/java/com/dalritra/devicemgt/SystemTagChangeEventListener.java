package com.dalritra.devicemgt;

import com.dalritra.devicemgt.events.TagChangesEvent;

/**
 * Server-side callback for a change of the system-wide tag definitions.
 */
public interface SystemTagChangeEventListener {

	void handleSystemTagChangeEvent(TagChangesEvent event);
}
