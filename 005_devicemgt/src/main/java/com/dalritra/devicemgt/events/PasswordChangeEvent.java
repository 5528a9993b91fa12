/*
 * Carries three values that the constructor sets together: the password text, its PasswordStatus,
 * and whether the array accepted it. The getters only read them, and the no-argument constructor
 * leaves the password and status null.
 */
package com.dalritra.devicemgt.events;

import com.dalritra.devicemgt.model.PasswordStatus;

/**
 * The stored array password or its status changed. Carries the password itself (the client
 * keeps it in its copy of the ArrayMetaData).
 */
public class PasswordChangeEvent extends ModelEvent {

	private static final long serialVersionUID = 1L;

	private String password;
	private PasswordStatus pwdStatus;
	/**
	 * Defaults to false, so an event built without arguments reads as rejected.
	 */
	private boolean pwdValidStatus;

	public PasswordChangeEvent() {
	}

	public PasswordChangeEvent(String password, PasswordStatus status, boolean valid) {
		this.password = password;
		this.pwdStatus = status;
		this.pwdValidStatus = valid;
	}

	public String getPassword() {
		return password;
	}

	public PasswordStatus getPwdStatus() {
		return pwdStatus;
	}

	/**
	 * True when the array accepted the password.
	 */
	public boolean getPwdValidStatus() {
		return pwdValidStatus;
	}
}
