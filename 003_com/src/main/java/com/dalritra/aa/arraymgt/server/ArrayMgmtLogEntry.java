/*
 * Builds an INFO log record whose text is one comma-separated line: category, array name, object
 * with the message, outcome and client IP. The public fields keep the category, object, comma-free
 * message and outcome apart for callers that read them directly.
 */
package com.dalritra.aa.arraymgt.server;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public class ArrayMgmtLogEntry extends LogRecord {
	public String category;
	public String object;
	public String message;
	public String success;
	
	public final static String CREATE = "Create";
	public final static String DELETE = "Delete";
	public final static String MODIFY = "Modify";
	public final static String STATUS = "Status";
	public final static String VIEW = "View";
	
	private final static String SEPARATOR = ", ";
	
	public ArrayMgmtLogEntry(String _category, String _arrayName, String _object, String _msg, boolean _passOrFail, String _clientIP) {
		super(Level.INFO, "");
		category = _category;
		object = _object;
		message = _msg;
		// Commas in the message become spaces so it cannot add extra fields to the line; a null
		// message throws a NullPointerException here.
		message = message.replace(',', ' ');
		_msg = _msg.replace(',', ' ');
		success = (_passOrFail) ? "Succeeded" : "Failed";
		String space = "";
		if (!_msg.isEmpty()){
			space = " ";
		}else{
			_msg  = _msg.replace(',', ' ');
		}

		// For example, ("Create", "A1", "Volume", "v1 made", true, ip) gives "Create, A1, Volume
		// v1 made, Succeeded, ip"; an empty message drops the space and gives "Create, A1, Volume,
		// Succeeded, ip".
		setMessage(category + SEPARATOR + _arrayName + SEPARATOR + _object + space + _msg + SEPARATOR +  success + SEPARATOR + _clientIP);
	}
}
