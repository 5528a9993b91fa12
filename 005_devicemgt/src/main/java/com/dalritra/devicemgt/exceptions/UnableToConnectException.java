/*
 * Declares a SanModelException subtype for an unreachable array. Each constructor only forwards to
 * the matching parent constructor, so text, cause and MsgInfo behave exactly as they do there.
 */
package com.dalritra.devicemgt.exceptions;

/**
 * The array could not be reached.
 */
public class UnableToConnectException extends SanModelException {

	private static final long serialVersionUID = 1L;

	public UnableToConnectException() {
	}

	public UnableToConnectException(String message) {
		super(message);
	}

	public UnableToConnectException(Throwable cause) {
		super(cause);
	}

	public UnableToConnectException(MsgInfo info) {
		super(info);
	}

	public UnableToConnectException(MsgInfo info, Throwable cause) {
		super(info, cause);
	}
}
