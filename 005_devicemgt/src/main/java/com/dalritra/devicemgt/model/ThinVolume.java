/*
 * Holds the state of one thin volume read from a device. It extends MappableObject and adds
 * capacity and provisioning figures, a growth alert threshold, cache and offline flags, a quota, a
 * recon priority and a status. It also refers by id string to a storage pool and a repository
 * volume. It is bound to XML as a root element through JAXB, and two capacities are also given as
 * decimal strings through @XmlElement getters. Ten fields carry the @EventCompare mark. Every
 * setter stores its value as given.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ThinVolume extends MappableObject {

    /**
     * Held as an int, while StoragePool holds its granularity as a long.
     */
    private int allocationGranularity;
    @EventCompare
    private boolean applicationTagOwned;
    @EventCompare
    private long capacity;
    @EventCompare
    private long currentProvisionedCapacity;
    @EventCompare
    private int growthAlertThreshold;
    private long initialProvisionedCapacity;
    private long maxVirtualCapacity;
    private int mgmtClientAttribute;
    private int protectionType;
    /**
     * Holds only an id string, not a StoragePool object; nothing here checks that the id names an
     * existing pool.
     */
    private String storagePoolId;
    @EventCompare
    private boolean readCacheEnabled;
    @EventCompare
    private boolean writeCacheEnabled;

    @EventCompare
    private boolean offline;
    @EventCompare
    private long provisionedCapacityQuota;
    @EventCompare
    private int reconPriority;
    private String concatRepVol;

    /**
     * Exposed as getStorageRepoVolumeId and setStorageRepoVolumeId, with the words in a different
     * order.
     */
    private String repoStorageVolumeId;
    @EventCompare
    private ThinVolumeStatus status;

    public ThinVolume() {
        // Every field keeps its default: zero figures, false flags and null ids and status.
        super();
    }

    public ThinVolume(String id) {
        // Only the id is passed on to MappableObject.
        super(id);
    }

    public int getAllocationGranularity() {
        return allocationGranularity;
    }

    public void setAllocationGranularity(int allocationGranularity) {
        this.allocationGranularity = allocationGranularity;
    }

    public boolean isApplicationTagOwned() {
        return applicationTagOwned;
    }

    public void setApplicationTagOwned(boolean applicationTagOwned) {
        this.applicationTagOwned = applicationTagOwned;
    }

    public long getCapacity() {
        return capacity;
    }

    public void setCapacity(long capacity) {
        this.capacity = capacity;
    }

    public long getCurrentProvisionedCapacity() {
        return currentProvisionedCapacity;
    }

    public void setCurrentProvisionedCapacity(long currentProvisionedCapacity) {
        this.currentProvisionedCapacity = currentProvisionedCapacity;
    }

    public int getGrowthAlertThreshold() {
        return growthAlertThreshold;
    }

    public void setGrowthAlertThreshold(int growthAlertThreshold) {
        this.growthAlertThreshold = growthAlertThreshold;
    }

    public long getInitialProvisionedCapacity() {
        return initialProvisionedCapacity;
    }

    @XmlElement
    public String getInitialProvisionedCapacityAsString() {
        // Concatenating with "" gives the decimal form of the long, so 4294967296 becomes
        // "4294967296".
        return initialProvisionedCapacity + "";
    }

    public void setInitialProvisionedCapacity(long initialProvisionedCapacity) {
        this.initialProvisionedCapacity = initialProvisionedCapacity;
    }

    public long getMaxVirtualCapacity() {
        return maxVirtualCapacity;
    }

    @XmlElement
    public String getMaxVirtualCapacityAsString() {
        // Uses the same decimal form as getInitialProvisionedCapacityAsString.
        return maxVirtualCapacity + "";
    }

    public void setMaxVirtualCapacity(long maxVirtualCapacity) {
        this.maxVirtualCapacity = maxVirtualCapacity;
    }

    public int getMgmtClientAttribute() {
        return mgmtClientAttribute;
    }

    public void setMgmtClientAttribute(int mgmtClientAttribute) {
        this.mgmtClientAttribute = mgmtClientAttribute;
    }

    public boolean isOffline() {
        return offline;
    }

    public void setOffline(boolean offline) {
        this.offline = offline;
    }

    public long getProvisionedCapacityQuota() {
        return provisionedCapacityQuota;
    }

    public void setProvisionedCapacityQuota(long provisionedCapacityQuota) {
        this.provisionedCapacityQuota = provisionedCapacityQuota;
    }

    public int getReconPriority() {
        return reconPriority;
    }

    public void setReconPriority(int reconPriority) {
        this.reconPriority = reconPriority;
    }

    public String getConcatRepVol() {
        return concatRepVol;
    }

    public void setConcatRepVol(String contactRepVol) {
        // The parameter is spelled contactRepVol, and it is stored in concatRepVol.
        concatRepVol = contactRepVol;
    }

    public ThinVolumeStatus getStatus() {
        return status;
    }

    public void setStatus(ThinVolumeStatus status) {
        this.status = status;
    }

    public String getStorageRepoVolumeId() {
        return repoStorageVolumeId;
    }

    public void setStorageRepoVolumeId(String id) {
        // Stores the id as given, with no check that such a volume exists.
        this.repoStorageVolumeId = id;
    }


    public boolean isReadCacheEnabled() {
        return readCacheEnabled;
    }

    public void setReadCacheEnabled(boolean readCacheEnabled) {
        this.readCacheEnabled = readCacheEnabled;
    }

    public boolean isWriteCacheEnabled() {
        return writeCacheEnabled;
    }

    public void setWriteCacheEnabled(boolean writeCacheEnabled) {
        this.writeCacheEnabled = writeCacheEnabled;
    }

    public void setStoragePoolId(String storagePoolId) {
        this.storagePoolId = storagePoolId;
    }

    public String getStoragePoolId() {
        return storagePoolId;
    }

    public int getProtectionType()
    {
        // A plain int; no mapping to named protection types is made here.
        return protectionType;
    }

    public void setProtectionType(int protectionType)
    {
        this.protectionType = protectionType;
    }
}
