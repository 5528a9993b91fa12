/*
 * Lists the group states that AsyncMirrorGroup maps numeric state codes onto.
 */
package com.dalritra.devicemgt.model;

public enum ArvmAmgState {
	
	unknown,
	initialsync,
	optimal,
	degraded,
	failed,
	suspended,
	orphan

}
