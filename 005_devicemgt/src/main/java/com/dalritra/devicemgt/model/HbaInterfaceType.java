/*
 * Lists the interface types; their declaration order decides how DriveType sorts them.
 */
package com.dalritra.devicemgt.model;

/**
 * Interface type of a host/drive port.
 */
public enum HbaInterfaceType {
	Scsi, Fibre, Sas, IScsi, Infiniband, unknown
}
