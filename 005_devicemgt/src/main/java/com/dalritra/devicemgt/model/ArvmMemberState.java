/*
 * Declares the member states in a fixed order, which ordinal() and compareTo follow.
 */
package com.dalritra.devicemgt.model;

/**
 * State of an asynchronous-mirror group member.
 */
public enum ArvmMemberState {
	unknown, initialsync, optimal, failed, incomplete, orphan, stopped
}
