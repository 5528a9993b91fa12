/*
 * Checked SanModelException subtype with the same five forwarding constructors as its siblings;
 * throwing it by class lets callers tell an offline device apart from other failures.
 */
package com.dalritra.devicemgt.exceptions;

/**
 * The device has no platform connection (worker) for the requested operation.
 */
public class MissingDeviceWorkerException extends SanModelException {

	private static final long serialVersionUID = 1L;

	public MissingDeviceWorkerException() {
	}

	public MissingDeviceWorkerException(String message) {
		super(message);
	}

	public MissingDeviceWorkerException(Throwable cause) {
		super(cause);
	}

	public MissingDeviceWorkerException(MsgInfo info) {
		super(info);
	}

	public MissingDeviceWorkerException(MsgInfo info, Throwable cause) {
		super(info, cause);
	}
}
