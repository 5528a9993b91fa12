/*
 * Decides whether an array speaks one of a fixed set of SYMbol protocol versions and, if so,
 * builds and tracks a LegacyStorageDevice worker for it. init must run first: it stores the
 * executor, properties and logger that makeDeviceWorker and makeDiscoverDevicesWorker later pass
 * on, and it fills the version list that both version checks match against. Created workers are
 * kept in deviceMap under the array's id, and deinit or removeDeviceFromPlatform shut them down.
 * Every access to that map in this class synchronizes on the map itself.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.StorageDeviceWorker;
import com.dalritra.devicemgt.StoragePlatform;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.ManagementPath;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolVersionFetcher;

import devmgr.trace.Trace;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.logging.Logger;

/** 
 * Platform for arrays that use the SYMbol protocol helper
 * classes
 */
public class LegacyPlatform implements StoragePlatform {

	/**
	 * Two-byte version entries that isVersionSupported matches against; the list stays empty until
	 * init runs.
	 */
	private final List<byte[]> supportedVersionList = new ArrayList<byte[]>();
	

	/**
	 * Workers keyed by ArrayMetaData.getId(); putting a second worker for the same id replaces the
	 * earlier entry without calling deinit on it.
	 */
	final Map<String, LegacyStorageDevice> deviceMap = new HashMap<String, LegacyStorageDevice>();
	Logger debugLog;
	int theadIdCounter = 0;
	boolean autoCacheUpdate = true;
	Executor threadPool;
	Properties props;
	
	public LegacyPlatform(){
	
	}
		
	/**
	 * Sets the static ByteUtils.wwnUseColons, so the setting reaches every user of ByteUtils and
	 * not just this platform; an absent property, or any value other than "true" in any case,
	 * gives false.
	 */
	public void init(Properties props, Logger debug, Executor executor) {
    	Trace.getTrace();
    	threadPool = executor;
    	this.props = props;
    	String tmp = props.getProperty( "com.dalritra.devicemgt.wwn.usecolons", "false" );
    	ByteUtils.wwnUseColons = Boolean.parseBoolean( tmp );
    	debugLog = debug;
    	supportedVersionList.add(new byte[] {7, 35});
		supportedVersionList.add(new byte[] {7, 50});
		supportedVersionList.add(new byte[] {7, 60});
		supportedVersionList.add(new byte[] {7, 70});
		supportedVersionList.add(new byte[] {7, 75});
		supportedVersionList.add(new byte[] {7, 77});
		supportedVersionList.add(new byte[] {1, 75});
		supportedVersionList.add(new byte[] {0, 83});
    	Trace.getTrace();
		
	}
	
	/**
	 * Contacts the device at the array's URLs to read its version, so this can block on the
	 * network; any throwable, including an unreachable device, yields false instead of an
	 * exception.
	 */
	public boolean isDeviceManagedByThisPlatform(ArrayMetaData info) {
		boolean ret = false;
		byte[] fetchVersion;
		try {
			SymbolVersionFetcher fetcher = new SymbolVersionFetcher();
			fetchVersion = fetcher.fetchVersion(info.getUrls());
			ret = SymbolVersionFetcher.isVersionSupported(fetchVersion, supportedVersionList);
		}
		catch(Throwable t){
			ret = false;
		}
		return(ret);
	}

	/*
	 * Checks the given version bytes against the supported list
	 * without contacting the device
	 */
	@Override
	public boolean isDiscoveredDeviceManagedByThisPlatform(byte[] fetchVersion) {
		boolean ret = false;
		try {
			// Its return value is unused; if it throws, the catch below turns that into false.
			SymbolVersionFetcher.makeDevBits(fetchVersion);
			ret = SymbolVersionFetcher.isVersionSupported(fetchVersion, supportedVersionList);
		}
		catch(Throwable t){
			ret = false;
		}
		return(ret);
	}
	
	public StorageDeviceWorker makeDeviceWorker(ArrayMetaData info) throws SanModelException {
		
		String arrayWwn = info.getArrayWwn();
		MsgInfo msgInfo;
		// Every URL as a string; an empty URL list makes ips[0] below throw
		// ArrayIndexOutOfBoundsException.
		String[] ips = new String[info.getUrls().size()];
		info.getUrls().toArray(ips);
		
		// copy multiple IPs into an info object
		if (info.getUrls().size() > 1) {
			// With more than one address, all of them become the message arguments; with exactly
			// one, that address and the array WWN are used.
			msgInfo = new MsgInfo(EnumeratedMsgTag.DeviceNotManagedOutOfBand, (Object[]) ips);
		}
		else {
			msgInfo = new MsgInfo(EnumeratedMsgTag.DeviceNotManagedInBand, ips[0], arrayWwn);
		}

		ManagementPath[] paths = ManagementPath.parseAddresses( ips, true );
		
		boolean isSupported = true;
		
		if (isSupported == false) {
			throw SanModelExceptionFactory.create(msgInfo);
		}
		
		// MEL event caching defaults to on; only a value parsing as "true", ignoring case, keeps
		// it on when the property is set.
		String cachMelEventsS = props.getProperty( "com.dalritra.devlib.cacheMelEvents", "true" );
		boolean cacheMelEvents = Boolean.parseBoolean( cachMelEventsS );
		LegacyStorageDevice ret = new LegacyStorageDevice(threadPool, info, debugLog, paths, cacheMelEvents);
		// Validation runs before registration, so if validatePassword throws, the worker is never
		// added to deviceMap.
		if (info.isValidatePasswordOnAdd())
			ret.validatePassword();
		
		synchronized (deviceMap) {
			deviceMap.put(info.getId(), ret);
		}
		
		return ret;
		
	}
	
	@Override
	public LegacyDiscoverDevicesService makeDiscoverDevicesWorker() throws SanModelException {
		return new LegacyDiscoverDevicesService(this, props, debugLog);
	}
	
	public void deinit() {
		
		// Shuts down every tracked worker but leaves it in deviceMap.
		synchronized (deviceMap) {
			for (LegacyStorageDevice device : deviceMap.values()) {
				device.deinit();
			}
		}
	}
	
	@Override
	public void removeDeviceFromPlatform(ArrayMetaData data) {
		LegacyStorageDevice device;
		// The remove happens under the lock and deinit runs outside it, so a slow shutdown does
		// not hold up other map users; an unknown id does nothing.
		synchronized (deviceMap) {
			device = deviceMap.remove(data.getId());
		}
		if (device != null){
			device.deinit();
		}
	}

	@Override
	public void changedProxyPassword(ArrayMetaData data) throws SanModelException {
		//stub
	}

	@Override
	public ArrayMetaData[] getKnownDevices() {
		//no-op
		return new ArrayMetaData[0];
	}
}
