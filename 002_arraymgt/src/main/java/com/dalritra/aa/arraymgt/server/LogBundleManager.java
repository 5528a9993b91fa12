/*
 * Picks which LogBundle implementation the server logs through and hands it out from a single
 * manager. The first call to getInstance or getLogBundle builds the manager. Its constructor
 * stores an ExternalLogBundle in the static logbundle field when any of the three external logger
 * names is already registered with the java.util.logging LogManager, or when setExternalLogBundle
 * has set the flag. Otherwise it stores a ContextLogBundle. setExternalLogBundle and
 * setExternalLogHandlers can switch to the external bundle later and attach file handlers to the
 * audit and trace loggers.
 */
package com.dalritra.aa.arraymgt.server;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.FileHandler;
import java.util.logging.LogManager;
import java.util.logging.Logger;

/**
 * Manager for access to the log bundles configured in the server.
 *
 */
public class LogBundleManager {

	private static LogBundleManager instance;
	/**
	 * Once set, this stays true and forces the external bundle whenever the manager's setup runs.
	 */
	private static boolean useExternalLogBundle=false;

	private static LogBundle logbundle;

	private LogBundleManager(){
		setupLoggers();
	}

	private void setupLoggers(){
		if(hasExternalLogs() ||useExternalLogBundle){
			logbundle= new ExternalLogBundle();
		}else{
			logbundle = new ContextLogBundle();
		}
	}

	/**
	 * True when at least one of the three external names is registered; getLog never creates
	 * loggers, so this check leaves the LogManager unchanged.
	 */
	private boolean hasExternalLogs() {
		if(getLog(ExternalLogBundle.EXTERNAL_SERVER_LOG)==null
			&& getLog(ExternalLogBundle.EXTERNAL_DEBUG_LOG)==null
			&& getLog(ExternalLogBundle.EXTERNAL_USER_LOG)==null	)
		{
			return false;
		}
		else{
			return true;
		}

	}

	public static void setExternalLogBundle(){
		useExternalLogBundle=true;
		// The flag is set before getLogBundle runs. If this is the first use, the new manager
		// already builds an ExternalLogBundle and the class check then skips the replacement; an
		// existing ContextLogBundle is swapped out.
		if(getLogBundle()!=null &&
				!getLogBundle().getClass().equals(ExternalLogBundle.class)){
			logbundle= new ExternalLogBundle();
		}
	}

	public static void setExternalLogHandlers(Map<String,FileHandler> map){
		LogBundleManager.setExternalLogBundle();
		Set<Map.Entry<String, FileHandler>> entries = map.entrySet();
		Iterator<Map.Entry<String, FileHandler>> iterator = entries.iterator();
		while(iterator.hasNext()){
			Map.Entry<String, FileHandler> entry = iterator.next();
			// Keys match ignoring case, so "TRACE" attaches to the trace logger. Keys other than
			// the two system names are ignored, and a handler is dropped when its logger is not
			// registered yet.
			if(entry.getKey().equalsIgnoreCase(ExternalLogBundle.SYSTEM_DEBUG_LOG)){
				Logger logger = LogManager.getLogManager().getLogger(ExternalLogBundle.SYSTEM_DEBUG_LOG);
				if(logger!=null)
					logger.addHandler(entry.getValue());
			}
			else if(entry.getKey().equalsIgnoreCase(ExternalLogBundle.SYSTEM_USER_LOG) ){
				Logger logger = LogManager.getLogManager().getLogger(ExternalLogBundle.SYSTEM_USER_LOG);
				if(logger!=null)
					logger.addHandler(entry.getValue());
			}

		}
	}

	/**
	 * Scans the registered names instead of calling Logger.getLogger, so an unknown name yields
	 * null rather than a newly created logger.
	 */
	public Logger getLog(String name){
		Enumeration<String> loggers=LogManager.getLogManager().getLoggerNames();
		while(loggers.hasMoreElements()){
			String logger = loggers.nextElement();
			if(logger.equals(name)){
				return LogManager.getLogManager().getLogger(name);
			}
		}
		return null;
	}


	public static LogBundleManager getInstance(){
		if(instance==null){
			instance = new LogBundleManager();
		}
		return instance;
	}

	public static LogBundle getLogBundle(){
		getInstance();
		return logbundle;
	}

}
