/*
 * Contract for one array family that the device manager plugs in by class name. The expected order
 * is init first, then any number of management checks and worker or discovery-worker creations,
 * and finally deinit. isDiscoveredDeviceManagedByThisPlatform decides from firmware bytes alone.
 * isDeviceManagedByThisPlatform and makeDeviceWorker contact the array itself, and
 * makeDeviceWorker reports failure through SanModelException. Every per-device call describes its
 * device with an ArrayMetaData, and getKnownDevices returns descriptions of the same type.
 */
package com.dalritra.devicemgt;

import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayMetaData;

import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * A family of storage arrays the library can manage. StorageDeviceManager loads each platform named
 * in the "platform.list" property by the class name in "&lt;name&gt;.platformclass", then calls
 * init with the library properties, the debug log and its shared scheduled executor.
 */
public interface StoragePlatform {

	/**
	 * Called once after the platform is created, before any other method.
	 */
	void init(Properties props, Logger debugLog, Executor executor);

	/**
	 * Releases every worker the platform made.
	 */
	void deinit();

	/**
	 * Contacts the device at the URLs of info and answers whether this platform can manage it.
	 */
	boolean isDeviceManagedByThisPlatform(ArrayMetaData info);

	/**
	 * Answers from a firmware version reported by discovery, without contacting the device.
	 */
	boolean isDiscoveredDeviceManagedByThisPlatform(byte[] firmwareVersion);

	/**
	 * Connects to the device described by info and returns the worker that talks to it.
	 */
	StorageDeviceWorker makeDeviceWorker(ArrayMetaData info) throws SanModelException;

	/**
	 * A new discovery worker; each discovery run needs its own.
	 */
	DiscoverDevicesWorker makeDiscoverDevicesWorker() throws SanModelException;

	/**
	 * Stops the worker of a device that is no longer managed.
	 */
	void removeDeviceFromPlatform(ArrayMetaData data);

	void changedProxyPassword(ArrayMetaData data) throws SanModelException;

	ArrayMetaData[] getKnownDevices();
}
