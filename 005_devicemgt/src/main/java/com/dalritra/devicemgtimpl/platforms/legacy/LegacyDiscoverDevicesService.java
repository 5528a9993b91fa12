/*
 * Finds storage arrays by contacting each given address over the SYMbol API, binding to every
 * controller it reports and reading that array's data. discoverDevices queues one pooled task per
 * address and blocks on a latch that each task counts down once, whatever the outcome. Results are
 * merged under the array's hex WWN, so an array reached through several addresses gives one entry
 * holding all of them. Arrays already listed in the local XML array-data file can be filtered out,
 * and the rest are returned sorted by first URL. arrayMap and cdLatch are shared by all tasks and
 * are reset by each discovery call.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.DiscoverDevicesWorker;
import com.dalritra.devicemgt.StorageDevice;
import com.dalritra.devicemgt.StoragePlatform;
import com.dalritra.devicemgt.XmlDataHandler;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.ArrayMetaData;
import com.dalritra.devicemgt.model.DiscoveryData;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.FTSymbolCall;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.ManagementPath;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymClientFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.AccessibleController;
import devmgr.versioned.symbol.ControllerDescriptor;
import devmgr.versioned.symbol.DiscoveryResponse;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.SAData;
import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LegacyDiscoverDevicesService implements DiscoverDevicesWorker {

	/**
	 * Fixed at 25 daemon threads, so at most 25 addresses are probed at once, and pending work
	 * does not keep the JVM alive.
	 */
	private ExecutorService threadPool;
	private Properties props;

	private Logger debugLog;
	
	private StoragePlatform platform;

	/**
	 * Guards arrayMap, which the worker threads write concurrently.
	 */
	private final Object mapSynch = new Object();

	private final Object platformLock = new Object();

	/**
	 * Replaced on every discovery call with one count per address; cancelDiscovery drains it to
	 * release a waiting caller.
	 */
	private CountDownLatch cdLatch;

	/**
	 * Keyed by the hex string of the array WWN.
	 */
	Map<String, ArrayMetaData> arrayMap = new HashMap<String, ArrayMetaData>();

	public LegacyDiscoverDevicesService(StoragePlatform plat, Properties props, Logger debugLog) {
		this.platform = plat;
		this.props = props;
		this.debugLog = debugLog;
		final AtomicInteger nextThreadId = new AtomicInteger();
		ThreadFactory factory = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "Discover Devices Thread " + nextThreadId.incrementAndGet());
				thread.setDaemon(true);
				return thread;
			}
		};
		threadPool = Executors.newFixedThreadPool(25, factory);
	}

	@Override
	public List<ArrayMetaData> discoverDevices(List<String> ips, boolean filterDiscovered) {
		boolean loadInband=false;
		// Any value counts, even "false"; only the absence of the property disables inband
		// discovery.
		if(props.getProperty("com.dalritra.devicemgt.loadInband")!=null){
			loadInband=true;
		}
		return discoverDevices(ips, filterDiscovered, loadInband);
	}

	@Override
	public List<ArrayMetaData> discoverDevices(List<String> ips, boolean filterDiscovered, boolean discoverInband) {
		arrayMap.clear();
		// Sorts the caller's list in place, so it must be mutable; tasks are then queued in
		// address order.
		Collections.sort(ips);
		int size = ips.size();
		debugLog.log(Level.FINE, "Latch Size: " + size);
		// One count per entry, duplicates included; an empty list gives a zero latch, so await
		// returns at once with no results.
		cdLatch = new CountDownLatch(size);
		for (String ip : ips) {
			queueDeviceDiscovery(ip, discoverInband);
		}
		try {
			// On interruption the wait ends early and whatever tasks have finished so far is
			// returned.
			cdLatch.await();
		} catch (InterruptedException e) {
			debugLog.log(Level.INFO, "Exception waiting for discoverDevices to complete", e);
		}
		if (filterDiscovered)
			filterKnownArrays();
		List<ArrayMetaData> ret = new ArrayList<ArrayMetaData>(arrayMap.values());
		Collections.sort(ret, new Comparator<ArrayMetaData>() {
			@Override
			public int compare(ArrayMetaData arg0, ArrayMetaData arg1) {
				if (arg0.getUrls().isEmpty() || arg1.getUrls().isEmpty())
					return 0;
				return arg0.getUrls().get(0).compareTo(arg1.getUrls().get(0));
			}
		});
		return ret;
	}

	/**
	 * Removes arrays whose WWN is already recorded in the array-data file. If the file cannot be
	 * loaded, the list stays empty and nothing is removed.
	 */
	private void filterKnownArrays() {
		List<StorageDevice> devlist = new ArrayList<StorageDevice>();
		try {
			 devlist = getListOfDevices();
		}catch(Throwable t) {
			 debugLog.log(Level.INFO,"Unable to load array file",t);
		}
		synchronized (mapSynch) {
			for (StorageDevice d : devlist) {
				String arrayWwn = d.getInfo().getArrayWwn();
				if (arrayMap.containsKey(arrayWwn)) {
					arrayMap.remove(arrayWwn);
				}
			}
		}
	}

	private void addDeviceToMap(ArrayMetaData data) {
		synchronized (mapSynch) {
			String arrayWwn = data.getArrayWwn();
			if (arrayMap.containsKey(arrayWwn)) {
				ArrayMetaData mapData = arrayMap.get(arrayWwn);
				mapData.addUrl(data.getUrls());
				Collections.sort(mapData.getUrls());
			} else
				arrayMap.put(arrayWwn, data);
		}
	}

	/**
	 * Each task opens its own client, adds what it finds to the shared map and always counts the
	 * latch down. Errors are logged at FINEST and swallowed, so one unreachable address does not
	 * stop the others.
	 */
	private void queueDeviceDiscovery(final String ip, final boolean discoverInband) {
		Runnable run = new Runnable() {
			@Override
			public void run() {
				try {
					debugLog.log(Level.FINE, "discover " + ip);
					SYMbolAPIClientV1 client = null;
					try {
						client = new SYMbolAPIClientV1(
								java.net.InetAddress.getByName(ip), SymClientFactory.SYMBOL_PORT, true);
						DiscoveryResponse resp = client.discoverControllers();
						boolean responseFromAgent = resp.getResponseFromAgent();
						// Answers that come through the agent are kept only when inband discovery
						// was requested; direct controller answers are always kept.
						if(!responseFromAgent || discoverInband ){
							List<ArrayMetaData> deviceData = makeArrayMetaDataFromDiscoveryData(client, resp, ip);
							for (ArrayMetaData x : deviceData) {
								addDeviceToMap(x);
							}
						}
					} finally {
						if (client != null) {
							try {
								client.close();
							} catch (Throwable t) {
							}
						}
					}
				} catch (Throwable e) {
					debugLog.log(Level.FINEST, "Exception during device discovery", e);
				} finally {
					// Done in finally so that a failing or throwing task can never leave
					// discoverDevices waiting forever.
					cdLatch.countDown();
				}

			}
		};
		threadPool.execute(run);

	}

	private SymClientFactory createClient(String ip) throws SanModelException {
		String ips[] = new String[] { ip };
		// Builds a factory over the out-of-band management path for this single address.
		final ManagementPath[] pathsToUse = ManagementPath.parseAddresses(ips, true);
		return new SymClientFactory(pathsToUse);
	}

	private SymClientFactory createClient(String ip,String arrayWwn) throws SanModelException {
		// Builds the path from the address together with the array WWN, which the inband parser
		// needs.
		final ManagementPath[] pathsToUse = ManagementPath.parseInbandAddresses(ip,arrayWwn);
		return new SymClientFactory(pathsToUse);
	}

	@SuppressWarnings("resource")
	private List<StorageDevice> getListOfDevices() throws InterruptedException, Exception {
		String userHome = System.getProperty("user.home");
		// the default dir
		String defDir = props.getProperty("devicemgt.arraydata.dir");
		if (defDir == null)
			defDir = props.getProperty("vcenter.arraydata.dir", userHome);
		debugLog.info("Using array data path: '" + defDir + "'");
		String fileName = props.getProperty("devicemgt.arraydata.file", "arraydata.xml");
		debugLog.info("Using array data file '" + fileName + "'");
		File filepath = new File(defDir, fileName);
		XmlDataHandler newHandler = new XmlDataHandler();
		newHandler.loadDataFromFile(filepath);
		ArrayList<StorageDevice> list;
		synchronized (mapSynch) {
			list = new ArrayList<StorageDevice>(newHandler.getArrayData().values());
		}
		return list;
	}


	/**
	 * Reads the array's name, WWN and needs-attention flag through the factory's client, wrapped
	 * in FTSymbolCall's read call. Exceptions surface as SanModelException.
	 */
	public ArrayMetaData getStorageData(final SymClientFactory symClient) throws SanModelException {
		ArrayMetaData ret = null;
		FTSymbolCall<ArrayMetaData> call = new FTSymbolCall<ArrayMetaData> (symClient) {
			@Override
			public ArrayMetaData doWork() throws Exception {
				SAData data = ftclient.getSAData();
				return makeArrayMetaDataFromSAData(data);
			}
		};
		ret = call.doReadCall();
		return ret;
	}

	private ArrayMetaData makeArrayMetaDataFromSAData(SAData data) {
		ArrayMetaData metadata = new ArrayMetaData();
		metadata.setArrayName(SymbolHelperFunctions.getName(data.getStorageArrayLabel()));
		// This hex WWN is the same key that addDeviceToMap and filterKnownArrays match on.
		metadata.setArrayWwn(ByteUtils.getHexString(data.getSaId().getWorldWideName()));
		metadata.setNeedsAttention(data.getNeedsAttention());
		return metadata;
	}

	private List<ArrayMetaData> makeArrayMetaDataFromDiscoveryData(SYMbolAPIClientV1 client, DiscoveryResponse data, String ipAddr) throws SanModelException {
		List<ArrayMetaData> metadataList = new ArrayList<ArrayMetaData>();
		// Builds one entry per reported controller. An entry is kept only if binding returns 1 and
		// the platform, when set, accepts the firmware version. A null platform accepts every
		// array. A failure on one controller is logged and the loop moves on to the next.
		for (AccessibleController controller : data.getControllers()) {
			ArrayMetaData metadata = new ArrayMetaData();
			metadata.setArrayWwn(ByteUtils.getHexString(controller.getSaId().getWorldWideName()));
			metadata.addUrl(ipAddr);
			try {
				ControllerDescriptor desc = new ControllerDescriptor();
				desc.setControllerRef(controller.getThisController());
				desc.setSaId(controller.getSaId());
				ReturnCode ret = client.bindToController(desc);
				if (ret.getValue() == 1) {
					SAData saData = client.getSAData();
					ArrayMetaData storageData = makeArrayMetaDataFromSAData(saData);
					metadata.setArrayName(storageData.getArrayName());
					metadata.setNeedsAttention(storageData.isNeedsAttention());
					boolean supported = true;
					if (platform != null) {
						supported = platform.isDiscoveredDeviceManagedByThisPlatform(saData.getFwVersion());						
					}
					if (supported)
						metadataList.add(metadata);
				}
			} catch (Exception e) {
				debugLog.log(Level.FINE, "Exception fetching SA data for possible array", e);
			}
		}
		return metadataList;

	}

	/**
	 * Fields are set from each controller that binds with 1, so the last such controller wins. If
	 * none binds or an exception occurs, an empty or partly filled DiscoveryData is returned
	 * instead of throwing.
	 */
	public DiscoveryData getDiscoveryData(String ip) throws SanModelException {
		DiscoveryData discData = new DiscoveryData ();
		SYMbolAPIClientV1 client = null;
		try {
			client = new SYMbolAPIClientV1(
					java.net.InetAddress.getByName(ip), SymClientFactory.SYMBOL_PORT, true);
			DiscoveryResponse resp = client.discoverControllers();
			for (AccessibleController controller : resp.getControllers()) {
				ControllerDescriptor desc = new ControllerDescriptor();
				desc.setControllerRef(controller.getThisController());
				desc.setSaId(controller.getSaId());
				ReturnCode ret = client.bindToController(desc);
				if (ret.getValue() == 1) {
					SAData data = client.getSAData();
					discData.setArrayWwn(ByteUtils.getHexString(data.getSaId().getWorldWideName()));
					discData.setPort(controller.getSlot());
					discData.setUrl(ip);
				}
			}
			client.close();
		} catch (Exception e) {
			debugLog.log(Level.FINE, "Exception fetching SA data for possible array", e);
		}finally{
			if (client != null) {
				try {
					client.close();
				} catch (Throwable t) {
				}
			}
		}
		return discData;
	}

	@Override
	public void cancelDiscovery() {
		// shutdownNow interrupts running tasks and drops queued ones. Counting the latch down to
		// zero then lets a blocked discoverDevices return with the partial results.
		threadPool.shutdownNow();
		while (cdLatch.getCount() > 0)
			cdLatch.countDown();

	}

	

}
