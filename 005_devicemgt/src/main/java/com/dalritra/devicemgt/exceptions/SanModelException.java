/*
 * Defines the checked exception of the device library, which keeps its text in its own field.
 * getMessage returns whatever a constructor or setMessage last stored, not the text given to
 * Exception. The MsgInfo-only constructor leaves the text null until setMessage fills it.
 */
package com.dalritra.devicemgt.exceptions;

import java.io.Serializable;

/**
 * Checked exception of the device library; thrown by every RPC method, so it crosses GWT RPC.
 * It carries a MsgInfo and a message text that the server sets (setMessage) in the caller's
 * language before it rethrows. A cause is not shipped to the browser: only its text is kept.
 */
public class SanModelException extends Exception implements Serializable {

	private static final long serialVersionUID = 1L;

	private MsgInfo msgInfo;
	/**
	 * Shadows the text held by Throwable; getMessage reads only this field.
	 */
	private String message;

	public SanModelException() {
	}

	public SanModelException(String message) {
		super(message);
		this.message = message;
	}

	public SanModelException(Throwable cause) {
		super(cause);
		this.message = textOf(cause);
	}

	public SanModelException(MsgInfo info) {
		this.msgInfo = info;
	}

	public SanModelException(MsgInfo info, Throwable cause) {
		super(cause);
		this.msgInfo = info;
		this.message = textOf(cause);
	}

	private static String textOf(Throwable cause) {
		if (cause == null) {
			return null;
		}
		// A cause without a message falls back to its toString, which is then at least its class
		// name, so a non-null cause never yields null text.
		return cause.getMessage() != null ? cause.getMessage() : cause.toString();
	}

	public MsgInfo getMsgInfo() {
		return msgInfo;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return message;
	}
}
