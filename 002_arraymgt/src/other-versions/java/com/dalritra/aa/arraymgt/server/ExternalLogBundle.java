/*
 * Points the LogBundle's loggers at loggers registered outside the web application and writes
 * audit entries through them. The constructor resolves the user and debug loggers once. It prefers
 * the audit and trace names, then the package-style external names, and finally creates the
 * external name. Debug, event and system logging all share the debug logger. makeUserLogEntry
 * collects user name and client address from the request. It then writes the header into empty
 * audit log files under the user's home directory and logs an ArrayMgmtLogEntry.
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
 *
 * Implementation of LogBundle that references logs that external to this webapp.
 */
public class ExternalLogBundle extends LogBundle{

	public static final String EXTERNAL_DEBUG_LOG ="com.dalritra.devicemgt.debuglog";
	public static final String EXTERNAL_USER_LOG="com.dalritra.devicemgt.userlog";
	public static final String EXTERNAL_SERVER_LOG="com.dalritra.vcenter2.server";

	/**
	 * Short names looked up first; LogBundleManager also attaches file handlers to loggers with
	 * these names.
	 */
	public static final String SYSTEM_USER_LOG="audit";
	public static final String SYSTEM_DEBUG_LOG="trace";

	public static String serverInfo;

	public ExternalLogBundle() {
		super();
		setupLoggers();
	}

	/**
	 * After this runs no logger field is null, since the last fallback creates the logger. An
	 * externally registered audit or trace logger wins over the package-style names.
	 */
	private void setupLoggers(){
		Logger systemUserLog=getLog(SYSTEM_USER_LOG);
		Logger systemDebugLog=getLog(SYSTEM_DEBUG_LOG);

		if(systemUserLog==null){
			systemUserLog=getLog(EXTERNAL_USER_LOG);
			if(systemUserLog==null){
				systemUserLog=Logger.getLogger(EXTERNAL_USER_LOG);
			}
		}
		if(systemDebugLog==null){
			systemDebugLog=getLog(EXTERNAL_DEBUG_LOG);
			if(systemDebugLog==null){
				systemDebugLog=Logger.getLogger(EXTERNAL_DEBUG_LOG);
			}
		}

		debugLog=systemDebugLog;
		eventLog=systemDebugLog;
		systemLog=systemDebugLog;
		userLog=systemUserLog;
	}

	/**
	 * Returns null for unregistered names instead of creating a logger, which lets the fallback
	 * chain tell the cases apart.
	 */
	private Logger getLog(String name){
		Enumeration<String> loggers=LogManager.getLogManager().getLoggerNames();
		while(loggers.hasMoreElements()){
			String logger = loggers.nextElement();
			if(logger.equals(name)){
				return LogManager.getLogManager().getLogger(name);
			}
		}
		return null;
	}


	/**
	 * Writes the user log header into every empty audit log file in the given directory
	 * @param path directory holding the audit log files
	 */
	private void addUserLogHeader(String path) {
		String logHeader = "";

		File homeDir = new File(path);
		// The pattern must match the whole name, so audit.log.0 through audit.log.9 qualify, while
		// audit.log.10 or audit.log do not.
		String[] sourceFiles = homeDir.list(new FilenameFilter() {
			@Override
			public boolean accept(File d, String name) {
				//Only pick audit log files of the form audit.log.<digit>
				return name.matches("audit.log.[0-9]");
			}
		});
		// In case sourceFiles is null.
		if(sourceFiles == null)
		{
			// File.list gives null when the path is not a readable directory; no header is written
			// then.
			return;
		}
		for(int i = 0; i < sourceFiles.length; i++){
			File tempFile = new File(path + File.separator + sourceFiles[i]);
			// Add header if the file is empty
			if(tempFile.length() == 0)
			{
				// Only zero-length files are opened. FileOutputStream truncates, so opening a
				// non-empty file here would erase its entries.
				FileOutputStream fo = null;
				try {
					fo = new FileOutputStream(tempFile);
					fo.write(logHeader.getBytes());
				} catch (Exception e) {
					// A failure on one file is logged as a warning, and the loop moves on to the
					// next file.
					debugLog.warning("Failed to add user log header. " + e.getLocalizedMessage());
				} finally {
					try {
						if(fo != null) fo.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


	/**
	 * A null message becomes empty. The address falls back to the request's hash code when the
	 * container reports none, and to a single space without a request. The user name comes from
	 * the session's user attribute cast to UserInfo and is empty when absent. getSession creates a
	 * session when none exists.
	 */
	public void makeUserLogEntry(String action, String arrayId, String obName, String msg, boolean success, HttpServletRequest req) {
		if(msg==null){
			msg="";
		}
		String remoteAddr=" ";
		Object user=null;
		if( req != null) {
			remoteAddr=req.getRemoteAddr();
			if(remoteAddr==null){
				remoteAddr=String.valueOf(req.hashCode());
			}
			user=req.getSession().getAttribute("vcenteruser");
		}
		String username=user!=null?((UserInfo)user).getUserName() : "";
		String userHome = System.getProperty("user.home", ".");


		addUserLogHeader(userHome);

		if(userLog!=null){
			userLog.log(new ArrayMgmtLogEntry( username, action, arrayId, obName, msg, success, remoteAddr));
		}

	}


	/**
	 * Same steps as the arrayId variant, but the array field is built as the device's array name,
	 * a space and its URL list.
	 */
	public void makeUserLogEntry(String action, StorageDevice device, String obName, String msg, boolean success, HttpServletRequest req) {
		if(msg==null){
			msg="";
		}
		String remoteAddr=" ";
		Object user=null;
		if( req != null) {
			remoteAddr=req.getRemoteAddr();
			if(remoteAddr==null){
				remoteAddr=String.valueOf(req.hashCode());
			}
			user=req.getSession().getAttribute("vcenteruser");
		}
		String username=user!=null? ((UserInfo)user).getUserName() : "";
		String userHome = System.getProperty("user.home", ".");

		addUserLogHeader(userHome);

		if(userLog!=null){
			userLog.log(new ArrayMgmtLogEntry( username, action, device.getArrayName()+" "+device.getInfo().getUrls().toString(), obName, msg, success, remoteAddr));
		}

	}

	public void makeDebugLogEntry(Level level, String msg){
		debugLog.log(level, msg);
	}

	/**
	 * Writes to debugLog; the constructor points eventLog and systemLog at the same logger, so all
	 * three entry kinds land in one place.
	 */
	public void makeEventLogEntry(Level level, String msg){
		debugLog.log(level, msg);
	}

	public void makeSystemLogEntry(Level level, String msg){
		debugLog.log(level, msg);
	}

	public void makeDebugLogEntry(Level level, String msg, Throwable t) {
		debugLog.log(level,  msg, t);
	}




}
