/*
 * Singleton that keeps the latest disk and volume IO statistics for each online storage device.
 * Calling init builds the instance, which starts a daemon thread running doWork and registers this
 * object as a platform MBean. getInstance throws until init has run, and deinit interrupts the
 * thread. Each pass starts an asynchronous fetch for every device that is due. The callback stores
 * the result, updates the slowest-collection record and clears the device's in-poll mark.
 * Per-device MetaData and numberInActivePoll are guarded by the arrayIdToMetaData monitor,
 * statsMap by a read-write lock, and longest by longestObLock.
 */
package com.dalritra.devicemgt.model;

import com.dalritra.devicemgt.ASyncCallback;
import com.dalritra.devicemgt.ASyncStatisticService;
import com.dalritra.devicemgt.StorageDevice;
import com.dalritra.devicemgt.StorageDeviceManager;

import java.lang.management.ManagementFactory;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class StatsManager implements StatsManagerMBean {

    /**
     * Read and written by the static synchronized methods init, getInstance and deinit.
     */
    public static StatsManager instance;
    Thread checkerThread;

    /**
     * The constructor always overwrites this default of 900000 ms.
     */
    private long pollIntervalInMS = 15 * 60 * 1000;
    private final Map<String, MetaData> arrayIdToMetaData = new HashMap<String, MetaData>();

    private final ReentrantReadWriteLock statsMapLock = new ReentrantReadWriteLock();
    private final Map<String, VolumeAndDiskStatsSet> statsMap = new HashMap<String, VolumeAndDiskStatsSet>();

    final Object longestObLock = new Object();
    /**
     * Result with the largest total collect time seen so far; it is replaced only by a larger one
     * and never reset.
     */
    private VolumeAndDiskStatsSet longest;
    private int numberInActivePoll = 0;

    /**
     * This will start the manager
     *
     * @param pollIntervalInSeconds
     */
    public StatsManager(int pollIntervalInSeconds) {
        // The product is computed in int before it is widened, so 900 seconds gives 900000 ms. An
        // input above 2147483 seconds wraps.
        pollIntervalInMS = pollIntervalInSeconds * 1000;
        Runnable run = new Runnable() {
            public void run() {
                doWork();
            }
        };
        checkerThread = new Thread(run, "Stats Checker Thread");
        // As a daemon, the checker thread does not keep the JVM running.
        checkerThread.setDaemon(true);
        checkerThread.start();

        initMBean();
    }

    /**
     * Start the stats manager that will manage polling all the devices.
     *
     * @param pollIntervalInSeconds
     */
    public static synchronized void init(int pollIntervalInSeconds) {
        // A second call does nothing, even when it passes a different interval.
        if (instance == null)
            instance = new StatsManager(pollIntervalInSeconds);
    }

    private void initMBean() {
        try {
            MBeanServer server = java.lang.management.ManagementFactory.getPlatformMBeanServer();
            ObjectName name = new ObjectName("com.dalritra.devicemgt:type=StatsManager");
            try {
                // Removes any earlier registration under the same name, so a manager built after
                // deinit can register again.
                server.unregisterMBean(name);
            } catch (Throwable t) {
                // fine didn't exist
            }
            server.registerMBean(this, name);
        } catch (Throwable e) {
            // ignore unable to create MBean
        }
    }

    /**
     * Gets the instance for this statistics manager
     *
     * @return
     */
    public synchronized static StatsManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Must call init first");
        } else
            return instance;
    }

    /**
     * Shutdown and stop polling and checking for statistics
     */
    public synchronized static void deinit() {
        if (instance != null) {
            // The loop ends when the interrupt is seen, either in the while check or as an
            // InterruptedException from sleep.
            instance.checkerThread.interrupt();
            instance = null;
        }
    }

    /**
     * Creates a MetaData entry for a device seen for the first time and returns false for it.
     * setInPoll and setLastPoll depend on that entry existing.
     */
    private boolean isDeviceInPolling(StorageDevice d) {
        boolean ret = false;
        synchronized (arrayIdToMetaData) {
            MetaData data = arrayIdToMetaData.get(d.getId());
            if (data == null) {
                arrayIdToMetaData.put(d.getId(), new MetaData());
            } else {
                ret = data.inPoll;
            }
        }
        return ret;
    }

    /**
     * Also creates the entry if it is missing and returns 0. That makes a new device due at once,
     * because current - 0 exceeds the interval.
     */
    private long getLastPolledTime(StorageDevice d) {
        long ret = 0;
        synchronized (arrayIdToMetaData) {
            MetaData data = arrayIdToMetaData.get(d.getId());
            if (data == null) {
                arrayIdToMetaData.put(d.getId(), new MetaData());
            } else {
                ret = data.lastPollTime;
            }
        }
        return ret;
    }

    /**
     * Takes no account of the device; every device uses the same interval.
     */
    private long getPollingDelay(StorageDevice d) {
        return pollIntervalInMS;
    }

    /**
     * Every 10 seconds, start polls for devices that are due, then drop stats, and metadata unless a
     * poll is running, for ids no longer online. A Throwable from a pass is printed and the loop goes
     * on; only an interrupt ends it.
     */
    private void doWork() {
        try {
            while (true && !Thread.currentThread().isInterrupted()) {
                StorageDeviceManager mgr = StorageDeviceManager.getInstance();
                try {
                    long current = System.currentTimeMillis();
                    Set<String> onlineIds = new HashSet<String>();
                    Collection<StorageDevice> devices = mgr.listOnlineDevices();
                    for (final StorageDevice d : devices) {
                        onlineIds.add(d.getId());
                        // With an interval of 900000, last = 1000000 and current = 1900500, diff
                        // is 900500 and a poll starts. A diff of exactly 900000 waits one more
                        // 10-second pass.
                        boolean inPoll = isDeviceInPolling(d);
                        long interval = getPollingDelay(d);
                        long last = getLastPolledTime(d);
                        long diff = current - last;
                        if (!inPoll && diff > interval) {
                            startPoll(d);
                        }
                    }
                    Set<String> statIds = new HashSet<String>();
                    statsMapLock.readLock().lock();
                    try {
                        // The keys are copied under the read lock, so the removal loop walks a
                        // snapshot while it takes the write lock.
                        statIds = new HashSet<String>(statsMap.keySet());
                    } finally {
                        statsMapLock.readLock().unlock();
                    }

                    for (String id : statIds) {
                        if (!onlineIds.contains(id)) {
                            statsMapLock.writeLock().lock();
                            try {
                                statsMap.remove(id);
                                // The lock order is the write lock first, then the metadata
                                // monitor. The entry is kept while a poll runs so the callback
                                // still finds it. Metadata is dropped here only for ids that also
                                // have stats.
                                synchronized (arrayIdToMetaData) {
                                    MetaData data = arrayIdToMetaData.get(id);
                                    if (data == null || !data.inPoll) {
                                        arrayIdToMetaData.remove(id);
                                    }
                                }
                            } finally {
                                statsMapLock.writeLock().unlock();
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // Sleeps outside the inner try, so an interrupt during sleep leaves through the
                // outer catch.
                Thread.sleep(10 * 1000);
            }
        } catch (InterruptedException e) {
            // don't care just end
        }
    }

    /**
     * @param d
     */
    private void startPoll(final StorageDevice d) {
        // check if we support stats
        ASyncStatisticService service = d.getService(ASyncStatisticService.class);

        // A device without the service never gets lastPollTime set, so it is checked again on each
        // pass.
        if (service != null) {
            // Marked before the fetch so the next pass does not start a second poll for the same
            // device. The entry was created in doWork.
            setInPoll(d, true);
            // fetch the stuff.
            Map<String, DiskIOStats> prevDiskStats = null;
            Map<String, VolumeIOStats> prevVolumeStats = null;

            VolumeAndDiskStatsSet prev;
            statsMapLock.readLock().lock();
            try {
                prev = statsMap.get(d.getId());
            } finally {
                statsMapLock.readLock().unlock();
            }
            // The previous result's disk and volume maps are passed to the fetch; both stay null
            // on a device's first poll.
            if (prev != null) {
                prevDiskStats = prev.getDiskStats().getDiskIoStats();
                prevVolumeStats = prev.getVolumeStats().getVolumeIOStats();
            }

            // inPoll is cleared only in onSuccess or onError. If neither is called, the device
            // stays marked and is not polled again.
            service.fetchAllDiskAndVolumeStats(prevDiskStats, prevVolumeStats,
                    new ASyncCallback<VolumeAndDiskStatsSet>() {
                        @Override
                        public void onSuccess(VolumeAndDiskStatsSet data) {
                            statsMapLock.writeLock().lock();
                            try {
                                statsMap.put(d.getId(), data);
                            } finally {
                                statsMapLock.writeLock().unlock();
                            }

                            synchronized (longestObLock) {
                                long lastTime = longest == null ? 0 : longest.getTotalCollectTime();
                                // Replaced only on a strictly larger time. With longest at 4000
                                // ms, a new 5000 ms result replaces it, while a tie keeps the old
                                // one.
                                longest = lastTime < data.getTotalCollectTime() ? data : longest;
                            }
                            // The time is stamped when the fetch completes, so the next interval
                            // counts from the end of this poll.
                            setLastPoll(d);
                            setInPoll(d, false);
                        }

                        @Override
                        public void onError(Throwable t) {
                            // A failure stamps the time too, so a failing device is retried only
                            // after a full interval.
                            setLastPoll(d);
                            setInPoll(d, false);
                            System.err.println(d.getId());
                            t.printStackTrace();
                        }
                    });
        }
    }

    /**
     * Moves the counter on every call whatever the old flag was, so it stays balanced only when
     * true and false calls come in pairs. It needs the entry to exist already.
     */
    public void setInPoll(StorageDevice d, boolean b) {
        synchronized (arrayIdToMetaData) {
            arrayIdToMetaData.get(d.getId()).inPoll = b;
            if (b) {
                numberInActivePoll++;
            } else {
                numberInActivePoll--;
            }
        }
    }

    /**
     * Needs the MetaData entry to exist, as created by isDeviceInPolling or getLastPolledTime.
     */
    public void setLastPoll(StorageDevice d) {
        synchronized (arrayIdToMetaData) {
            arrayIdToMetaData.get(d.getId()).lastPollTime = System.currentTimeMillis();
        }
    }

    /**
     * Returns null when no stats are held for the id, which includes ids removed after going
     * offline.
     */
    public DiskStatSet getDiskStats(String id) {
        DiskStatSet ret;
        statsMapLock.readLock().lock();
        try {
            VolumeAndDiskStatsSet stats = statsMap.get(id);
            ret = stats == null ? null : stats.getDiskStats();
        } finally {
            statsMapLock.readLock().unlock();
        }
        return ret;
    }

    public VolumeStatSet getVolumeStats(String id) {
        VolumeStatSet ret;
        statsMapLock.readLock().lock();
        try {
            VolumeAndDiskStatsSet stats = statsMap.get(id);
            ret = stats == null ? null : stats.getVolumeStats();
        } finally {
            statsMapLock.readLock().unlock();
        }
        return ret;
    }

    @Override
    public long getLongestTotal() {
        long ret;
        synchronized (longestObLock) {
            ret = longest == null ? 0 : longest.getTotalCollectTime();
        }
        return ret;

    }

    @Override
    public long getLongestVolumeTime() {
        long ret;
        synchronized (longestObLock) {
            ret = longest == null ? 0 : longest.getVolumeCollectTime();
        }
        return ret;
    }

    @Override
    public long getLongestDiskTime() {
        long ret;
        synchronized (longestObLock) {
            ret = longest == null ? 0 : longest.getDiskCollectTime();
        }
        return ret;
    }

    @Override
    public String getLongestArrayLabel() {
        String ret;
        synchronized (longestObLock) {
            ret = longest == null ? "not set" : longest.getArrayLabel();
        }
        return ret;
    }

    @Override
    public int getNumberInActivePoll() {
        int numberInActivePoll;
        synchronized (arrayIdToMetaData) {
            // Read under the same monitor that guards the updates in setInPoll.
            numberInActivePoll = this.numberInActivePoll;
        }
        return numberInActivePoll;
    }

    /**
     * Its defaults of 0 and false make a newly seen device due at once and not in a poll.
     */
    static class MetaData {
        public long lastPollTime = 0;
        public boolean inPoll = false;
    }
}
