/*
 * Collects cumulative I/O statistics for drives and volumes from a storage array, and resets them,
 * by implementing StatisticService over a symbol-protocol client. The object inventory (drives,
 * volume groups, volumes, array WWN and config generation) comes from the cached object bundle,
 * keyed by the hex string of each object's reference token. Callers pass those same hex ids in.
 * For each requested id the code fills a CumulativeStatisticsDescriptor, fetches a statistics
 * bundle inside an FTSymbolCall, turns any non-success return code into a SanModelException, and
 * sums the returned counter groups into a DiskIOStats or VolumeIOStats. The single-id and
 * all-object variants only build an id list and delegate to the collection-based methods.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import com.dalritra.devicemgt.ByteUtils;
import com.dalritra.devicemgt.StatisticService;
import com.dalritra.devicemgt.exceptions.CodeType;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.model.DiskIOStats;
import com.dalritra.devicemgt.model.VolumeIOStats;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.FTSymbolCall;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymClientFactory;
import com.dalritra.devicemgtimpl.protocolhelpers.symbol.SymbolHelperFunctions;

import devmgr.versioned.symbol.CounterGroupType;
import devmgr.versioned.symbol.CumulativeStatisticsBundleReturned;
import devmgr.versioned.symbol.CumulativeStatisticsDescriptor;
import devmgr.versioned.symbol.Drive;
import devmgr.versioned.symbol.DriveCounterGroup;
import devmgr.versioned.symbol.DriveRef;
import devmgr.versioned.symbol.ObjectReference;
import devmgr.versioned.symbol.ObjectReferenceType;
import devmgr.versioned.symbol.ReturnCode;
import devmgr.versioned.symbol.UnicodeTranslator;
import devmgr.versioned.symbol.Volume;
import devmgr.versioned.symbol.VolumeCounterGroup;
import devmgr.versioned.symbol.VolumeGroup;
import devmgr.versioned.symbol.VolumeGroupRef;
import devmgr.versioned.symbol.VolumeRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class SymbollStatisticsService implements StatisticService {

    SymbolHelperFunctions funcs;
    SymClientFactory client;
    ObjectBundleCache2 objectBundleCache;
    Logger debugLog;
    LegacyStorageDevice device;

    /**
     * Order matters here: client is copied from the device before SymbolHelperFunctions is built
     * from it. Moving the funcs line above the client assignment would hand the helper a null
     * client.
     */
    public SymbollStatisticsService(LegacyStorageDevice device, ObjectBundleCache2 objectBundleCache, Logger debugLog) {
        this.device = device;
        this.client = device.client;
        this.objectBundleCache = objectBundleCache;
        this.debugLog = debugLog;
        this.funcs = new SymbolHelperFunctions(client, debugLog);
    }

    /**
     * Reads the configuration generation from whatever bundle the cache currently holds; no
     * request is made to the array here.
     */
    @Override
    public long getConfigGen() {
        return objectBundleCache.getObjectBundle().getConfigGeneration();
    }

    /**
     * Wraps the id in a one-element list. An id that is not in the cached volume map is skipped by
     * the delegate, so an unknown id gives an empty list rather than an exception.
     */
    @Override
    public List<VolumeIOStats> getVolumeIOStats(String volumeId) throws SanModelException {
        List<String> ids = new ArrayList<String>();
        ids.add(volumeId);
        return getVolumeIOStats(ids);
    }

    /**
     * Ids are hex strings of each volume's ref token, built the same way as the keys of
     * getMapOfVolumes, so they are found when the delegate looks them up.
     */
    @Override
    public List<VolumeIOStats> getAllVolumeIOStats() throws SanModelException {
        Volume[] volumes = objectBundleCache.getObjectBundle().getVolume();
        List<String> volumeIds = new ArrayList<String>();
        for (Volume v : volumes) {
            String id = ByteUtils.getHexString(v.getVolumeRef().getRefToken());
            volumeIds.add(id);
        }
        return getVolumeIOStats(volumeIds);
    }

    /**
     * Lists every drive in the bundle, including hot spares, offline drives and drives outside a
     * volume group; getDiskIOStats drops those, so the result can be shorter than the drive count.
     */
    @Override
    public List<DiskIOStats> getAllDiskIOStats() throws SanModelException {
        Drive[] drives = objectBundleCache.getObjectBundle().getDrive();
        List<String> ids = new ArrayList<String>();
        for (Drive d : drives) {
            String id = ByteUtils.getHexString(d.getDriveRef().getRefToken());
            ids.add(id);
        }
        return getDiskIOStats(ids);
    }

    /**
     * Same one-element delegation as the single-volume method; an unknown or filtered id yields an
     * empty list.
     */
    @Override
    public List<DiskIOStats> getDiskIOStats(String diskId) throws SanModelException {
        List<String> ids = new ArrayList<String>();
        ids.add(diskId);

        return getDiskIOStats(ids);
    }

    /**
     * Keys each drive by the hex string of its ref token. If two drives gave the same string, the
     * later one in the bundle array would replace the earlier in the map.
     */
    private Map<String, Drive> getMapOfDrives() {
        Map<String, Drive> ret = new HashMap<String, Drive>();

        Drive[] drives = objectBundleCache.getObjectBundle().getDrive();
        for (Drive d : drives) {
            String id = ByteUtils.getHexString(d.getDriveRef().getRefToken());
            ret.put(id, d);
        }
        return ret;
    }

    /**
     * Uses the same hex keying for volume groups, so a group ref token taken from a drive or
     * volume converts to a key that finds its group here.
     */
    private Map<String, VolumeGroup> getMapOfGroups() {
        Map<String, VolumeGroup> ret = new HashMap<String, VolumeGroup>();

        VolumeGroup[] groups = objectBundleCache.getObjectBundle().getVolumeGroup();
        for (VolumeGroup g : groups) {
            String id = ByteUtils.getHexString(g.getVolumeGroupRef().getRefToken());
            ret.put(id, g);
        }
        return ret;
    }

    @Override
    public List<DiskIOStats> getDiskIOStats(Collection<String> diskIds) throws SanModelException {
        // The lookup maps and the array identity are computed once, before the call, and are
        // shared by every per-disk iteration; they reflect the cached bundle at entry.
        final Map<String, Drive> driveMap = getMapOfDrives();
        final Map<String, VolumeGroup> mapOfGroups = getMapOfGroups();
        // A null array id becomes the empty string, so every DiskIOStats gets a non-null array id.
        final String arrayId = (device.getInfo().getId() == null ? "" : device.getInfo().getId());
        final String arrayWWN = ByteUtils.getWwnString(objectBundleCache.getObjectBundle().getSa().getSafeId()
                .getWorldWideName());

        FTSymbolCall<List<DiskIOStats>> call = new FTSymbolCall<List<DiskIOStats>>(client) {
            @Override
            public List<DiskIOStats> doWork() throws Exception {
                // One descriptor is reused for every disk. Its group type is set once, and only
                // the object reference is replaced before each request.
                CumulativeStatisticsDescriptor cad = new CumulativeStatisticsDescriptor();
                List<DiskIOStats> ret = new ArrayList<DiskIOStats>();
                cad.setGroupType(new CounterGroupType(0));

                // Results follow the iteration order of diskIds. Ids that fail any check below are
                // skipped silently, so no entry and no error is produced for them.
                for (String id : diskIds) {
                    Drive drive = driveMap.get(id);
                    if (drive == null) {
                        continue;
                    }
                    // Drives with no current volume group, hot spares and offline drives all
                    // produce no statistics entry; the checks run before any array request, so
                    // skipped drives cost no round trip.
                    VolumeGroupRef vgRef = drive.getCurrentVolumeGroupRef();
                    if (vgRef == null) {
                        continue;
                    }
                    if (drive.getHotSpare()) {
                        continue;
                    }
                    if (drive.getOffline()) {
                        continue;
                    }
                    // Converts the drive's group ref to the same hex key as getMapOfGroups. If
                    // that group is missing from the cached bundle, the drive is skipped.
                    String volGroupId = ByteUtils.getHexString(vgRef.getRefToken());
                    VolumeGroup vg = mapOfGroups.get(volGroupId);
                    if (vg == null) {
                        continue;
                    }
                    String groupName = UnicodeTranslator.getString(vg.getLabel().getValue());
                    String groupWWN = ByteUtils.getWwnString(vg.getWorldWideName());

                    String diskSerial = drive.getSerialNumber();
                    String diskWWN = ByteUtils.getWwnString(drive.getWorldWideName());
                    String diskMan = drive.getManufacturer();
                    String diskSoftwareVer;
                    // When the physical drive type value is 3, the version comes from the ATA
                    // firmware revision in the SATA drive attributes; otherwise it comes from
                    // getSoftwareVersion.
                    if (drive.getPhyDriveType().getValue() == 3) {
                        diskSoftwareVer = drive.getPhyDriveTypeData().getSataDriveAttributes().getAtaDiskFwRevision();
                    } else {
                        diskSoftwareVer = drive.getSoftwareVersion();
                    }
                    int slotId = drive.getPhysicalLocation().getSlot();
                    String trayId = ByteUtils.getHexString(drive.getPhysicalLocation().getTrayRef().getRefToken());
                    // Turns the hex id back into raw bytes to rebuild a DriveRef. The round trip
                    // relies on the id having been produced by getHexString of a ref token, as the
                    // map keys were.
                    byte[] bits = ByteUtils.hexStringToByteArray(id);

                    DriveRef ref = new DriveRef();
                    ref.setRefToken(bits);
                    ObjectReference obRef = new ObjectReference();
                    obRef.setRefType(new ObjectReferenceType(0));
                    obRef.setSymbolRef(ref);
                    cad.setObjectRef(obRef);

                    // One array request per qualifying disk.
                    CumulativeStatisticsBundleReturned stats = ftclient.getCumulativeStatisticsBundle(cad);

                    ReturnCode returnCode = stats.getReturnCode();

                    // A non-success code throws out of doWork and abandons the remaining disks;
                    // the entries already collected in ret are not returned.
                    throwTranslatedException(returnCode);

                    // Copies the drive view of each returned counter group in order.
                    // translteSymToModel needs at least one element, since it reads group 0 for
                    // the base time.
                    DriveCounterGroup[] drvCounterGroup = new DriveCounterGroup[stats.getStatBundle().getCounterGroup().length];

                    for (int i = 0; i < drvCounterGroup.length; i++) {
                        drvCounterGroup[i] = stats.getStatBundle().getCounterGroup()[i].getDrvCounterGroup();
                    }

                    DiskIOStats diskStats = translteSymToModel(id, drvCounterGroup);
                    diskStats.setSerialNumber(diskSerial);
                    diskStats.setVolGroupId(volGroupId);
                    diskStats.setVolGroupName(groupName);
                    diskStats.setVolGroupWWN(groupWWN);
                    diskStats.setDiskManufacture(diskMan);
                    diskStats.setDiskSoftwareVersion(diskSoftwareVer);
                    diskStats.setTrayId(trayId);
                    diskStats.setSlot(slotId);
                    diskStats.setArrayId(arrayId);
                    diskStats.setArrayWWN(arrayWWN);
                    diskStats.setDriveWWN(diskWWN);
                    // Observation time is converted with the same seconds-to-milliseconds rule
                    // used for the reset time.
                    diskStats.setObservedTime(convertArrayTimeStampToDate(stats.getStatBundle().getObservationTime()));

                    ret.add(diskStats);
                }
                return ret;
            }
        };
        // doWork runs through doReadCall, and the list built there is this method's result.
        return call.doReadCall();
    }

    /**
     * A return code value of 1 returns at once. Any other value is wrapped in a MsgInfo carrying
     * the Symbol return-code type and the raw value, then passed to
     * SymbolHelperFunctions.throwTranslatedException. Both the read paths and the reset path
     * depend on this.
     */
    private void throwTranslatedException(ReturnCode code) throws SanModelException {
        if (code.getValue() == 1) {
            return;
        }
        MsgInfo info = new MsgInfo(CodeType.SymbolRetCode, code.getValue(), EnumeratedMsgTag.ApiError);
        SymbolHelperFunctions.throwTranslatedException(info);
    }

    /**
     * The reset goes through doWriteCall rather than doReadCall. A non-success code is translated
     * into an exception exactly as on the read paths. doWork returns null because the raw
     * FTSymbolCall has no meaningful result.
     */
    @Override
    public void resetCumulativeStatistics() throws SanModelException {
        FTSymbolCall call = new FTSymbolCall(client) {
            @Override
            public Object doWork() throws Exception {
                ReturnCode returnCode = ftclient.resetCumulativeStatistics();
                throwTranslatedException(returnCode);
                return null;
            }
        };

        call.doWriteCall();
    }

    /**
     * The array timestamp is taken as seconds and multiplied by 1000 for Date's milliseconds; for
     * example, 1,700,000 becomes 1,700,000,000 ms. Inputs above Long.MAX_VALUE / 1000 wrap around
     * in the multiplication.
     */
    private Date convertArrayTimeStampToDate(long arrayTimeStamp) {
        long msSince1970 = arrayTimeStamp * 1000;
        return new Date(msSince1970);
    }

    // Interprets the long as an unsigned 64-bit counter value.
    public static double promoteAlongThatIsReallyUnsignedToDouble(long orgValue) {
        // A negative long has its top bit set and stands for the unsigned value orgValue + 2^64.
        // That sum cannot be formed in a long, so it is built in two double additions. Trace for
        // -1: addjust = (2^63 - 1) + (-1) + 2 = 2^63, and ret = (2^63 - 1) + 2^63 = 2^64 - 1,
        // about 1.8447E19.
        double ret = 0;
        if (orgValue < 0) {
            double max = Long.MAX_VALUE;
            double addjust = max + ((double)orgValue) + 2;
            ret = max + addjust;
        } else {
            // A non-negative value is exact up to 2^53; larger values round to the nearest double,
            // so very large counters lose their low-order bits on both branches.
            ret = orgValue;
        }
        return ret;
    }

    /**
     * Precondition: x holds at least one group, because the reset time comes from x[0]; an empty
     * array throws ArrayIndexOutOfBoundsException. The disk id is stored exactly as the caller
     * passed it.
     */
    private DiskIOStats translteSymToModel(String id, DriveCounterGroup[] x) {
        DiskIOStats ret = new DiskIOStats();
        long baseTime1 = x[0].getBaseTime();
        Date tmStamp = convertArrayTimeStampToDate(baseTime1);
        ret.setLastResetTime(tmStamp);

        ret.setDiskId(id);

        double idleTime = 0;
        double otherOps = 0;
        double otherTimeMax = 0;
        double otherTimeTotal = 0;
        double otherTimeTotalSq = 0;
        double readBytes = 0;
        double readOps = 0;
        double readTimeMax = 0;
        double readTimeTotal = 0;
        double readTimeTotalSq = 0;
        double recoveredErrors = 0;
        double retryIos = 0;
        double timeOuts = 0;
        double unrecoveredErrors = 0;
        double writeBytes = 0;
        double writeOps = 0;
        double writeTimeMax = 0;
        double writeTimeTotal = 0;
        double writeTimeTotalSq = 0;

        // Each counter is promoted from unsigned and added across all groups, so a single group
        // passes its values through unchanged. With two groups reporting readOps 10 and 5, the
        // result holds 15.
        for (int i = 0; i < x.length; i++) {
            idleTime += promoteAlongThatIsReallyUnsignedToDouble(x[i].getIdleTime());
            otherOps += promoteAlongThatIsReallyUnsignedToDouble(x[i].getOtherOps());
            otherTimeMax += promoteAlongThatIsReallyUnsignedToDouble(x[i].getOtherTimeMax());
            otherTimeTotal += promoteAlongThatIsReallyUnsignedToDouble(x[i].getOtherTimeTotal());
            otherTimeTotalSq += promoteAlongThatIsReallyUnsignedToDouble(x[i].getOtherTimeTotalSq());

            readBytes += promoteAlongThatIsReallyUnsignedToDouble(x[i].getReadBytes());
            readOps += promoteAlongThatIsReallyUnsignedToDouble(x[i].getReadOps());
            readTimeMax += promoteAlongThatIsReallyUnsignedToDouble(x[i].getReadTimeMax());
            readTimeTotal += promoteAlongThatIsReallyUnsignedToDouble(x[i].getReadTimeTotal());
            readTimeTotalSq += promoteAlongThatIsReallyUnsignedToDouble(x[i].getReadTimeTotalSq());
            recoveredErrors += promoteAlongThatIsReallyUnsignedToDouble(x[i].getRecoveredErrors());
            retryIos += promoteAlongThatIsReallyUnsignedToDouble(x[i].getRetriedIos());
            timeOuts += promoteAlongThatIsReallyUnsignedToDouble(x[i].getTimeouts());
            unrecoveredErrors += promoteAlongThatIsReallyUnsignedToDouble(x[i].getUnrecoveredErrors());
            writeBytes += promoteAlongThatIsReallyUnsignedToDouble(x[i].getWriteBytes());
            writeOps += promoteAlongThatIsReallyUnsignedToDouble(x[i].getWriteOps());
            writeTimeMax += promoteAlongThatIsReallyUnsignedToDouble(x[i].getWriteTimeMax());
            writeTimeTotal += promoteAlongThatIsReallyUnsignedToDouble(x[i].getWriteTimeTotal());
            writeTimeTotalSq += promoteAlongThatIsReallyUnsignedToDouble(x[i].getWriteTimeTotalSq());
        }

        ret.setIdleTime(idleTime);
        ret.setOtherOps(otherOps);
        ret.setOtherTimeMax(otherTimeMax);
        ret.setOtherTimeTotal(otherTimeTotal);
        ret.setOtherTimeTotalSq(otherTimeTotalSq);
        ret.setReadBytes(readBytes);
        ret.setReadOps(readOps);
        ret.setReadTimeMax(readTimeMax);
        ret.setReadTimeTotal(readTimeTotal);
        ret.setReadTimeTotalSq(readTimeTotalSq);
        ret.setRecoveredErrors(recoveredErrors);
        ret.setRetriedIos(retryIos);
        ret.setTimeouts(timeOuts);
        ret.setUnrecoveredErrors(unrecoveredErrors);
        ret.setWriteBytes(writeBytes);
        ret.setWriteOps(writeOps);
        ret.setWriteTimeMax(writeTimeMax);
        ret.setWriteTimeTotal(writeTimeTotal);
        ret.setWriteTimeTotalSq(writeTimeTotalSq);

        return ret;
    }

    /**
     * This is the volume counterpart of getDiskIOStats, with the same reuse of precomputed maps
     * and array identity across iterations.
     */
    @Override
    public List<VolumeIOStats> getVolumeIOStats(Collection<String> volumeIds) throws SanModelException {
        final Map<String, Volume> volumeMap = getMapOfVolumes();
        // A null array id again becomes the empty string.
        final String arrayId = (this.device.getInfo().getId() == null ? "" : this.device.getInfo().getId());
        final String arrayWWN = ByteUtils.getWwnString(objectBundleCache.getObjectBundle().getSa().getSafeId()
                .getWorldWideName());

        FTSymbolCall<List<VolumeIOStats>> call = new FTSymbolCall<List<VolumeIOStats>>(client) {
            @Override
            public List<VolumeIOStats> doWork() throws Exception {
                CumulativeStatisticsDescriptor cad = new CumulativeStatisticsDescriptor();
                List<VolumeIOStats> ret = new ArrayList<VolumeIOStats>();
                // As on the disk path, one descriptor is reused for every volume; here the group
                // type value is 3.
                cad.setGroupType(new CounterGroupType(3));
                // Unknown ids are skipped. Unlike the disk path, no hot-spare or offline filtering
                // applies, so every volume found in the map is queried.
                for (String id : volumeIds) {
                    Volume volume = volumeMap.get(id);
                    if (volume == null) {
                        continue;
                    }
                    String volumeWWN = ByteUtils.getWwnString(volume.getWorldWideName());
                    VolumeGroupRef vgRef = volume.getVolumeGroupRef();
                    String volumeGroupRef = ByteUtils.getHexString(vgRef.getRefToken());
                    // The group map is rebuilt from the cached bundle for each volume, so each
                    // group lookup uses the bundle the cache holds at that moment.
                    Map<String, VolumeGroup> mapOfGroups = getMapOfGroups();
                    VolumeGroup vg = mapOfGroups.get(volumeGroupRef);
                    String volumeGroupWwn = ByteUtils.getWwnString(vg.getWorldWideName());

                    // Uses the same hex-to-bytes round trip as the disk path, this time wrapped in
                    // a VolumeRef under the same object reference type value.
                    byte[] bits = ByteUtils.hexStringToByteArray(id);

                    VolumeRef ref = new VolumeRef();
                    ref.setRefToken(bits);
                    ObjectReference obRef = new ObjectReference();
                    obRef.setRefType(new ObjectReferenceType(0));
                    obRef.setSymbolRef(ref);
                    cad.setObjectRef(obRef);

                    CumulativeStatisticsBundleReturned stats = ftclient.getCumulativeStatisticsBundle(cad);

                    ReturnCode returnCode = stats.getReturnCode();

                    // A failing code aborts the whole batch here as well, and the volumes already
                    // collected are discarded.
                    throwTranslatedException(returnCode);

                    // Copies the volume view of each counter group in order; the translation reads
                    // the first element for the reset time.
                    VolumeCounterGroup[] volCounterGroup = new VolumeCounterGroup[stats.getStatBundle()
                            .getCounterGroup().length];
                    for (int i = 0; i < volCounterGroup.length; i++) {
                        volCounterGroup[i] = stats.getStatBundle().getCounterGroup()[i].getVolCounterGroup();
                    }

                    // The translation does not store the id, which is why the volume id is set on
                    // the result separately below.
                    VolumeIOStats volumeStats = translteSymToModel(id, volCounterGroup);

                    volumeStats.setArrayWwn(arrayWWN);
                    volumeStats.setArrayId(arrayId);
                    volumeStats.setVolumeWwn(volumeWWN);
                    volumeStats.setVolumeId(id);
                    volumeStats.setVolumeGroupWwn(volumeGroupWwn);
                    volumeStats.setObservedTime(convertArrayTimeStampToDate(stats.getStatBundle()
                            .getObservationTime()));

                    ret.add(volumeStats);
                }
                return ret;
            }
        };
        // doReadCall runs doWork, and the collected list is returned.
        return call.doReadCall();
    }

    /**
     * Protected, so a subclass may override it. Precondition: at least one group, since the reset
     * time comes from element 0. The id parameter is not stored here; the caller sets the volume
     * id.
     */
    protected VolumeIOStats translteSymToModel(String id, VolumeCounterGroup[] volCounterGroup) {
        VolumeIOStats ret = new VolumeIOStats();
        long baseTime1 = volCounterGroup[0].getBaseTime();
        Date tmStamp = convertArrayTimeStampToDate(baseTime1);
        ret.setLastResetTime(tmStamp);

        double idleTime = 0;
        double otherOps = 0;
        double otherTimeMax = 0;
        double otherTimeTotal = 0;
        double otherTimeTotalSq = 0;
        double readBytes = 0;
        double readOps = 0;
        double readTimeMax = 0;
        double readTimeTotal = 0;
        double readTimeTotalSq = 0;
        double writeBytes = 0;
        double writeOps = 0;
        double writeTimeMax = 0;
        double writeTimeTotal = 0;
        double writeTimeTotalSq = 0;
        double readHitOps = 0;
        double readHitTimeTotal = 0;
        double writeHitTimeTotal = 0;
        double errRedundancyChkIndeterminateReads = 0;
        double errRedundancyChkRecoveredReads = 0;
        double errRedundancyChkUnrecoveredReads = 0;
        double readHitBytes = 0;
        double readHitTimeMax = 0;
        double readHitTimeTotalSq = 0;
        double writeHitBytes = 0;
        double writeHitOps = 0;
        double writeHitTimeMax = 0;
        double writeHitTimeTotalSq = 0;

        // Every counter, including the cache-hit and redundancy-check counters, is promoted from
        // unsigned and summed across all groups, in the same way as the disk translation.
        for (int i = 0; i < volCounterGroup.length; i++) {
            idleTime += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getIdleTime());
            otherOps += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getOtherOps());
            otherTimeMax += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getOtherTimeMax());
            otherTimeTotal += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getOtherTimeTotal());
            otherTimeTotalSq += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getOtherTimeTotalSq());

            readBytes += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadBytes());
            readOps += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadOps());
            readTimeTotal += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadTimeTotal());
            readTimeTotalSq += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadTimeTotalSq());
            readTimeMax += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadTimeMax());

            readHitOps += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitOps());
            readHitBytes += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitBytes());
            readHitTimeMax += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitTimeMax());
            readHitTimeTotal += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitTimeTotal());
            readHitTimeTotalSq += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getReadHitTimeTotalSq());

            writeBytes += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteBytes());
            writeOps += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteOps());
            writeTimeMax += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteTimeMax());
            writeTimeTotal += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteTimeTotal());
            writeTimeTotalSq += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteTimeTotalSq());

            writeHitTimeTotal += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitTimeTotal());
            writeHitBytes += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitBytes());
            writeHitOps += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitOps());
            writeHitTimeMax += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i].getWriteHitTimeMax());
            writeHitTimeTotalSq += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i]
                    .getWriteHitTimeTotalSq());

            errRedundancyChkIndeterminateReads += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i]
                    .getErrRedundancyChkIndeterminateReads());
            errRedundancyChkRecoveredReads += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i]
                    .getErrRedundancyChkRecoveredReads());
            errRedundancyChkUnrecoveredReads += promoteAlongThatIsReallyUnsignedToDouble(volCounterGroup[i]
                    .getErrRedundancyChkUnrecoveredReads());

        }

        ret.setIdleTime(idleTime);
        ret.setOtherOps(otherOps);
        ret.setOtherTimeMax(otherTimeMax);
        ret.setOtherTimeTotal(otherTimeTotal);
        ret.setOtherTimeTotalSq(otherTimeTotalSq);
        ret.setReadBytes(readBytes);
        ret.setReadOps(readOps);
        ret.setReadHitOps(readHitOps);
        ret.setReadTimeMax(readTimeMax);
        ret.setReadTimeTotal(readTimeTotal);
        ret.setReadHitTimeMax(readHitTimeMax);
        ret.setReadHitTimeTotal(readHitTimeTotal);
        ret.setReadTimeTotalSq(readTimeTotalSq);
        ret.setReadHitTimeTotalSq(readHitTimeTotalSq);
        ret.setReadHitBytes(readHitBytes);
        ret.setWriteBytes(writeBytes);
        ret.setWriteOps(writeOps);
        ret.setWriteTimeMax(writeTimeMax);
        ret.setWriteTimeTotal(writeTimeTotal);
        ret.setWriteTimeTotalSq(writeTimeTotalSq);
        ret.setWriteHitBytes(writeHitBytes);
        ret.setWriteHitOps(writeHitOps);
        ret.setWriteHitTimeMax(writeHitTimeMax);
        ret.setWriteHitTimeTotal(writeHitTimeTotal);
        ret.setWriteHitTimeTotalSq(writeHitTimeTotalSq);
        ret.setErrRedundancyChkIndeterminateReads(errRedundancyChkIndeterminateReads);
        ret.setErrRedundancyChkRecoveredReads(errRedundancyChkRecoveredReads);
        ret.setErrRedundancyChkUnrecoveredReads(errRedundancyChkUnrecoveredReads);

        return ret;
    }

    /**
     * Keys each volume by the hex string of its ref token, matching the ids built by
     * getAllVolumeIOStats. Duplicate keys keep the last volume in the bundle array.
     */
    private Map<String, Volume> getMapOfVolumes() {
        Map<String, Volume> ret = new HashMap<String, Volume>();
        Volume[] volumes = objectBundleCache.getObjectBundle().getVolume();

        for (Volume v : volumes) {
            String id = ByteUtils.getHexString(v.getVolumeRef().getRefToken());
            ret.put(id, v);
        }
        return ret;
    }

}
