/*
 * Declares a serializable type that has only a no-argument constructor and holds no state.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

/**
 * Synchronisation progress of one asynchronous-mirror member.
 */
public class AsyncMirrorGroupMemberSyncProgress implements Serializable {

	private static final long serialVersionUID = 1L;

	public AsyncMirrorGroupMemberSyncProgress() {
	}
}
