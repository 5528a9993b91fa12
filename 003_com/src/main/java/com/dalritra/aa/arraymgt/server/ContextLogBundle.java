package com.dalritra.aa.arraymgt.server;

import com.dalritra.devicemgt.StorageDevice;

import devmgr.trace.Trace;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

/**
 * Loggers created for use within a web application server environment.
 */
public class ContextLogBundle extends LogBundle
{
	/**
	 * Obtain logger objects from environment.
	 */
	public ContextLogBundle()
	{
		// A failure keeps the loggers set so far. The error goes to systemLog if it was already
		// obtained, otherwise to stderr.
		try {
			setupLoggers();
		} catch (Throwable e) {
			if (null != systemLog) {
				systemLog.log(Level.SEVERE,"Error setting up loggers", e);
			} else {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up all expected loggers in an InitialContext.  For any
	 * one that is not yet configured, replaces it with a substitute.
	 * If the system log is missing, a console logger is created
	 * instead.  If any other log is missing, it is just a reference
	 * to the system logger.
	 */
	private void setupLoggers() throws NamingException
	{
		InitialContext ic = new InitialContext();
		Context env = null;
		try {
			env = (Context)ic.lookup("java:comp/env");
		} catch (NamingException n) {
			// no environment; use defaults
		}

		// systemLog must be set first, because getLog falls back to it for every other missing
		// name.
		systemLog = getLog(env, "systemLog");
		eventLog = getLog(env, "eventLog");
		userLog = getLog(env, "auditLog");
		debugLog = getLog(env, "traceLog");
	}

	/**
	 * names a logger from a context's environment and ensures
	 * that a non-null logger is returned (a substitute if the lookup
	 * returns null)
	 * @arg env context to search for logger
	 * @arg name logger name to find
	 */
	private Logger getLog(Context env, String name) throws NamingException
	{
		// A null env skips the lookup, and every name gets a substitute. A name absent from env
		// is treated like a null result and also gets a substitute.
		Logger logger = null;
		if (null != env) {
			try {
				logger = (Logger)env.lookup(name);
			} catch (NameNotFoundException n) {
				// not bound; a substitute is used below
			}
		}
		if (null == logger) {
			// Example: "systemLog" gives "system", and "auditLog" gives "audit".
			String prefix = name;
			if (prefix.endsWith("Log")) {
				// strip the "Log" suffix
				prefix = prefix.substring(0, prefix.length()-3);
			}

			if (prefix.equals("system")) {
				// Making up our own system log here, writing to the console
				Trace.getTrace(); // force Trace to be initialized
				Trace.disableAll();
				// Resetting the LogManager clears handlers and levels on every logger in the JVM,
				// not just this one.
				LogManager.getLogManager().reset();
				logger = Logger.getLogger("system");
				logger.setUseParentHandlers(false);
				logger.addHandler(new ConsoleHandler());
				logger.setLevel(Level.INFO);
				logger.warning("" + "systemLog not available in the web server environment, using console output.");
			} else {
				// Depends on systemLog having been set already; see the order in setupLoggers.
				logger = systemLog;
				logger.warning("Log " + name + " not available in the web server environment, " +
						"using system log.");
			}

			logger.info(name + " Restart");
		}

		return logger;
	}

	/**
	 * Only successes are recorded, and msg never appears in the line. Format: "CREATED <obName>
	 * <arrayId> - <address>". Without a remote address the request's hash code is used; without a
	 * request it is a single space.
	 */
	public void makeUserLogEntry(String action, String arrayId, String obName, String msg, boolean success, HttpServletRequest req)
	{
		// Only successes are logged
		if (!success)
			return;

		if( msg == null ) {
			msg = "";
		}
		String remoteAddr = " ";
		if (req != null) {
			remoteAddr = req.getRemoteAddr();
			if (remoteAddr == null) {
				remoteAddr = String.valueOf(req.hashCode());
			}
		}

		if (userLog != null) {
			userLog.info(translateAction(action) + " " + obName + " " + arrayId + " - " + remoteAddr);
		}
	}

	/**
	 * Same as the form above, but the device supplies the array name and url list. device must be
	 * non-null and have info.
	 */
	public void makeUserLogEntry(String action, StorageDevice device, String obName, String msg, boolean success, HttpServletRequest req)
	{
		// Only successes are logged
		if (!success)
			return;

		if( msg == null ) {
			msg = "";
		}
		String remoteAddr = " ";
		if (req != null) {
			remoteAddr = req.getRemoteAddr();
			if (remoteAddr == null) {
				remoteAddr = String.valueOf(req.hashCode());
			}
		}

		if (userLog != null) {
			userLog.info(translateAction(action)+ " " + obName + " " + device.getArrayName() + " " +
					device.getInfo().getUrls().toString() + " - " + remoteAddr);
		}

	}

	public void makeDebugLogEntry(Level level, String msg)
	{
		debugLog.log(level, msg);
	}

	/**
	 * Event log entry
	 * @param level
	 * @param msg
	 */
	public void makeEventLogEntry( Level level, String msg) {
		eventLog.log(level, msg);
	}

	/**
	 * System log entry
	 * @param level
	 * @param msg
	 */
	public void makeSystemLogEntry( Level level, String msg) {
		systemLog.log(level, msg);
	}

	/**
	 * Trace log entry with an exception trace
	 * @param t
	 */
	public void makeDebugLogEntry(Level level, String msg, Throwable t)
	{
		debugLog.log(level, msg, t);
	}

	/**
	 * Any action other than Create or Delete, null included, is logged as MODIFIED.
	 */
	private String translateAction(String input) {
		if(ArrayMgmtLogEntry.CREATE.equals(input)){
			return "CREATED"; 
		}else if(ArrayMgmtLogEntry.DELETE.equals(input)){
			return "REMOVED";
		}else{
			return "MODIFIED";
		}
	}
}
