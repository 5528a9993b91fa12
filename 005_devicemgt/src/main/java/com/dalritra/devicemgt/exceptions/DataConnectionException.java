/*
 * Checked SanModelException subtype whose five constructors pass a message, cause or MsgInfo
 * straight to the superclass; only the class itself marks a failed data read.
 */
package com.dalritra.devicemgt.exceptions;

/**
 * Reading data from an array failed (e.g. its object graph).
 */
public class DataConnectionException extends SanModelException {

	private static final long serialVersionUID = 1L;

	public DataConnectionException() {
	}

	public DataConnectionException(String message) {
		super(message);
	}

	public DataConnectionException(Throwable cause) {
		super(cause);
	}

	public DataConnectionException(MsgInfo info) {
		super(info);
	}

	public DataConnectionException(MsgInfo info, Throwable cause) {
		super(info, cause);
	}
}
