/*
 * Contract of one discovery run: a caller passes addresses and gets array metadata back, with or
 * without in-band answers. Another thread can end the run through cancelDiscovery. Since ips may
 * be sorted in place, callers must pass a list they can let change.
 */
package com.dalritra.devicemgt;

import com.dalritra.devicemgt.model.ArrayMetaData;

import java.util.List;

/**
 * Asks a list of addresses for arrays. Made by StoragePlatform.makeDiscoverDevicesWorker; one
 * worker serves one discovery run, and cancelDiscovery from another thread ends it.
 */
public interface DiscoverDevicesWorker {

	/**
	 * @param ips addresses to ask (the list may be sorted in place)
	 * @param filterDiscovered leave out arrays that are already in the array data file
	 * @return one entry per array found, with name, WWN and URLs
	 */
	List<ArrayMetaData> discoverDevices(List<String> ips, boolean filterDiscovered);

	/**
	 * As discoverDevices(ips, filterDiscovered), also keeping answers that came in-band through a host
	 * when discoverInband is true.
	 */
	List<ArrayMetaData> discoverDevices(List<String> ips, boolean filterDiscovered, boolean discoverInband);

	void cancelDiscovery();
}
