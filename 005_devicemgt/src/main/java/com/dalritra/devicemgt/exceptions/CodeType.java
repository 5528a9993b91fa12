/*
 * Maps a kind of code to the resource-bundle key prefix used to look up its text; each constant
 * fixes its prefix at declaration.
 */
package com.dalritra.devicemgt.exceptions;

import java.io.Serializable;

/**
 * The kind of numeric code a MsgInfo carries. SymbolRetCode codes are the return codes of the
 * array's controller protocol; their texts are in the SymbolRetCodes bundle under getTagForCode.
 */
public enum CodeType implements Serializable {
	None(null), SymbolRetCode("RETCODE_");

	private String keyPrefix;

	private CodeType(String keyPrefix) {
		this.keyPrefix = keyPrefix;
	}

	/**
	 * Resource bundle key of a code, e.g. "RETCODE_30". None has no code texts and gives null.
	 */
	public String getTagForCode(int code) {
		// A negative code keeps its sign, so code -5 under SymbolRetCode gives RETCODE_-5.
		return keyPrefix == null ? null : keyPrefix + code;
	}
}
