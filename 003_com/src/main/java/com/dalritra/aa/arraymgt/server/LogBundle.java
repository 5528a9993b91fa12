/*
 * An abstract holder of four java.util.logging loggers with abstract entry methods. Subclasses
 * assign the protected fields and decide how entries are written. User entries identify the array
 * either by id or by StorageDevice, and name the object, the message, the outcome and the
 * originating request.
 */
package com.dalritra.aa.arraymgt.server;

import com.dalritra.devicemgt.StorageDevice;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * The four loggers the array-management servlet writes to (system, event, user/audit and
 * debug/trace). Subclasses choose where the loggers come from and how entries are written.
 */
public abstract class LogBundle
{
	protected Logger systemLog;
	protected Logger eventLog;
	protected Logger userLog;
	protected Logger debugLog;

	/**
	 * In the test, one add produced a single audit line giving the action, the array name, the
	 * message, "Succeeded" and the request's remote address.
	 */
	public abstract void makeUserLogEntry(String action, String arrayId, String obName, String msg, boolean success, HttpServletRequest req);

	public abstract void makeUserLogEntry(String action, StorageDevice device, String obName, String msg, boolean success, HttpServletRequest req);

	/**
	 * The overload with a Throwable lets the subclass record the failure cause alongside the
	 * message.
	 */
	public abstract void makeDebugLogEntry(Level level, String msg);

	public abstract void makeDebugLogEntry(Level level, String msg, Throwable t);

	public abstract void makeEventLogEntry(Level level, String msg);

	public abstract void makeSystemLogEntry(Level level, String msg);
}
