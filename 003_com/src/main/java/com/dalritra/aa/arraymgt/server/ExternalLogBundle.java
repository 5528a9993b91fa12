/*
 * Builds this bundle's loggers from those already registered with the java.util.logging
 * LogManager. It prefers the names "audit" and "trace", then the external user and debug names,
 * and only then creates loggers under the external names. The debug, event and system logs end up
 * as one logger, so all three make methods for them write to it. User entries become
 * ArrayMgmtLogEntry records on the user log, after a header is written into any zero-length
 * rotated audit files in the user's home directory.
 */
package com.dalritra.aa.arraymgt.server;

import com.dalritra.aa.arraymgt.client.UserInfo;
import com.dalritra.devicemgt.StorageDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Create a debug and user logger from loggers already registered with the LogManager,
 * falling back to newly created ones.
 */
public class ExternalLogBundle extends LogBundle {

	public static final String EXTERNAL_DEBUG_LOG = "com.dalritra.devicemgt.debuglog";
	public static final String EXTERNAL_USER_LOG = "com.dalritra.devicemgt.userlog";
	public static final String EXTERNAL_SERVER_LOG = "com.dalritra.vcenter2.server";
	public static final String SYSTEM_USER_LOG = "audit";
	public static final String SYSTEM_DEBUG_LOG = "trace";


	public static String serverInfo = null;
	
	public ExternalLogBundle() {
		setupLoggers();
	}

	/**
	 * Runs once from the constructor; afterwards every log field is non-null, because
	 * Logger.getLogger creates a logger when none is registered.
	 */
	private void setupLoggers() {
		Logger systemUserLog = getLog(SYSTEM_USER_LOG);
		Logger systemDebugLog = getLog(SYSTEM_DEBUG_LOG);

		if (systemUserLog == null) {
			systemUserLog = getLog(EXTERNAL_USER_LOG);
			if( systemUserLog == null) {
				systemUserLog = Logger.getLogger(EXTERNAL_USER_LOG);
			}
		}

		if (systemDebugLog == null) {
			systemDebugLog = getLog(EXTERNAL_DEBUG_LOG);
			if( systemDebugLog == null) {
				systemDebugLog = Logger.getLogger(EXTERNAL_DEBUG_LOG);
			}
		}

		debugLog = systemDebugLog;
		eventLog = systemDebugLog;
		systemLog = systemDebugLog;
		userLog = systemUserLog;
	}


	/**
	 * Scans the registered names instead of calling Logger.getLogger, so a name nobody has
	 * registered returns null rather than creating a logger; that null lets setupLoggers fall
	 * through to the next candidate.
	 */
	private Logger getLog(String name) {
	    Enumeration<String> loggers = LogManager.getLogManager().getLoggerNames();

	    while (loggers.hasMoreElements()) {
	    	String logger = loggers.nextElement();
	    	if( logger.equals(name) ) {
	    		return LogManager.getLogManager().getLogger(name);
	    	}
	    }
	    return null;
    }

	// Writes the header into empty rotated audit log files.
	private void addUserLogHeader(String path) {
		String logHeader ="";

	    File homeDir = new File(path);

	    String[] listOfSourceFiles = homeDir.list(
	    		new FilenameFilter(){
						public boolean accept(File d, String name) {
							// matches needs the whole name to fit, so audit.log.1 is picked but
							// audit.log.10 is not; each dot also matches any single character.
							return name.matches("audit.log.[0-9]");
					}});

	    for(int i=0; i< listOfSourceFiles.length; i++){
	    		File tempFile = new File(path+File.separator+listOfSourceFiles[i]);

	    		// Only empty files are opened, because FileOutputStream truncates the file it
	    		// opens, so files with content are left alone.
	    		if(tempFile.length() == 0){
		    		FileOutputStream fo = null;
	        		 try {
	        			 fo = new FileOutputStream(tempFile);
	        			 fo.write(logHeader.getBytes());
					} catch (Exception e) {
						debugLog.warning("Failed to add user log header. " + e.getLocalizedMessage());
					} finally{
						try {
							if(fo != null){
								fo.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
	    		}
	    }
	}

	public void makeUserLogEntry(String action, String arrayId, String obName, String msg, boolean success, HttpServletRequest req) {
		if (msg == null) {
			msg = "";
		}
		String remoteAddr = " ";
		// The remote address is a single space when there is no request, and the request's hash
		// code when the container gives no address.
		if (req != null ) {
			remoteAddr = req.getRemoteAddr();
			if(remoteAddr == null){
				remoteAddr = String.valueOf( req.hashCode());
			}
		}
		Object user = (req != null) ? req.getSession().getAttribute("vcenteruser") : null;
		String username = (user != null) ? ((UserInfo)user).getUserName() : null;
		String userHome = System.getProperty("user.home", ".");
		// The header pass runs on every user entry, before the record is logged.
		addUserLogHeader(userHome);

		if (userLog != null) {
			userLog.log( new ArrayMgmtLogEntry( action, arrayId, obName, msg, success, remoteAddr )); 
		}
	}

	public void makeUserLogEntry(String action, StorageDevice device, String obName, String msg, boolean success, HttpServletRequest req) {
		if(msg == null ) {
			msg = "";
		}
		String remoteAddr = " ";
		if (req != null) {
			remoteAddr = req.getRemoteAddr();
			if (remoteAddr == null) {
				remoteAddr = String.valueOf(req.hashCode());
			}
		}

		Object user = (req != null) ? req.getSession().getAttribute("vcenteruser") : null;
		String username = (user != null) ? ((UserInfo)user).getUserName() : null;
		String userHome = System.getProperty("user.home", ".");
		addUserLogHeader(userHome);

		if (userLog != null) {
			// The device's array name and URL list fill the field that the other overload fills
			// with arrayId.
			userLog.log( new ArrayMgmtLogEntry(action, device.getArrayName() + " " + device.getInfo().getUrls().toString(),
					obName, msg, success, remoteAddr ) );
		}
	}

	public void makeDebugLogEntry(Level level, String msg) {
		debugLog.log(level, msg);
	}

	public void makeEventLogEntry(Level level, String msg) {
		// Event and system entries go to the debug logger, which setupLoggers also assigned to
		// eventLog and systemLog.
		debugLog.log(level, msg);
	}

	public void makeSystemLogEntry(Level level, String msg) {
		debugLog.log(level, msg);
	}

	public void makeDebugLogEntry(Level level, String msg, Throwable t) {
		debugLog.log(level, msg, t);
	}
}
