/*
 * Declares a SanModelException subtype with the same five constructors, each forwarding unchanged.
 * A cause passed in supplies its text through the parent's fallback to toString.
 */
package com.dalritra.devicemgt.exceptions;

/**
 * Wraps an unexpected error; only its text goes to the client.
 */
public class UnknownSanObjectException extends SanModelException {

	private static final long serialVersionUID = 1L;

	public UnknownSanObjectException() {
	}

	public UnknownSanObjectException(String message) {
		super(message);
	}

	public UnknownSanObjectException(Throwable cause) {
		super(cause);
	}

	public UnknownSanObjectException(MsgInfo info) {
		super(info);
	}

	public UnknownSanObjectException(MsgInfo info, Throwable cause) {
		super(info, cause);
	}
}
