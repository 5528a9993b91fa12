/*
 * Checked SanModelException subtype whose constructors forward message, cause or MsgInfo
 * unchanged; callers catch it by class to tell a duplicate apart from other failures.
 */
package com.dalritra.devicemgt.exceptions;

/**
 * The array (one of its addresses or its WWN) is already managed.
 */
public class DuplicateArrayException extends SanModelException {

	private static final long serialVersionUID = 1L;

	public DuplicateArrayException() {
	}

	public DuplicateArrayException(String message) {
		super(message);
	}

	public DuplicateArrayException(Throwable cause) {
		super(cause);
	}

	public DuplicateArrayException(MsgInfo info) {
		super(info);
	}

	public DuplicateArrayException(MsgInfo info, Throwable cause) {
		super(info, cause);
	}
}
