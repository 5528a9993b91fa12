/*
 * Declares what every message tag must supply: the bundle key and the kinds of the arguments it
 * takes.
 */
package com.dalritra.devicemgt.exceptions;

import java.io.Serializable;

/**
 * A message key plus the kinds of its positional arguments. The key names the text in a message
 * resource bundle; implemented by enums (EnumeratedMsgTag, the client's ArrayMgmtMsgTag).
 */
public interface MsgTag extends Serializable {

	String getKey();

	ArgumentTag[] getArgs();
}
