/*
 * Declares the exception for refused operations as a thin SanModelException subtype whose
 * constructors pass straight to the matching parent ones. In this package the simple name means
 * this class, not java.lang.SecurityException.
 */
package com.dalritra.devicemgt.exceptions;

/**
 * The caller is not allowed to do the operation (user/admin checks of the servlet).
 */
public class SecurityException extends SanModelException {

	private static final long serialVersionUID = 1L;

	public SecurityException() {
	}

	public SecurityException(String message) {
		super(message);
	}

	public SecurityException(Throwable cause) {
		super(cause);
	}

	public SecurityException(MsgInfo info) {
		super(info);
	}

	public SecurityException(MsgInfo info, Throwable cause) {
		super(info, cause);
	}
}
