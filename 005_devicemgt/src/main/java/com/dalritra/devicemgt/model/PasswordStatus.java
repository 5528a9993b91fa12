/*
 * Possible states of a stored array password. unknown is ordinal 0.
 */
package com.dalritra.devicemgt.model;

/**
 * State of the array password the manager stores: set (accepted by the array), notSet, fail (rejected) or unknown.
 */
public enum PasswordStatus {
	unknown, set, notSet, fail
}
