/*
 * Lists the kinds of storage object by constant name, with unknown as the final constant.
 */
package com.dalritra.devicemgt.model;

/**
 * Kind of the objects a ManagedObjectUpdateEvent carries.
 */
public enum ManagedObjectType {
	array, controller, tray, drive, storagepool, volume, thinvolume, snapshot, pitgroup, pitview, host, hostgroup, hostport, lunmapping, mirror, asyncmirrorgroup, unknown
}
