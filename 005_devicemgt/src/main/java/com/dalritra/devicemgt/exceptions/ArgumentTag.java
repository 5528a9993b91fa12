/*
 * Tags list the argument kinds in message order, position 0 first.
 */
package com.dalritra.devicemgt.exceptions;

import java.io.Serializable;

/**
 * The kind of one positional argument of a message ({0}, {1}, ... in the message text).
 */
public enum ArgumentTag implements Serializable {
	STRING, NUMBER, IP_ADDRESS, WWN, NAME, CODE
}
