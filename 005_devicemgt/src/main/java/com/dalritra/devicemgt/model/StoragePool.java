/*
 * Holds the state of one storage pool read from a device: name, RAID level, state, used and total
 * raided space, encryption and data assurance flags, security type, sequence number, WWN, volume
 * count and allocation granularity. It is bound to XML as a root element through JAXB. The two
 * space figures are also given as decimal strings through @XmlElement getters. Seven fields carry
 * the @EventCompare mark. Every setter stores its value as given, with no checks.
 */
package com.dalritra.devicemgt.model;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class StoragePool extends ManagedObject {

    @EventCompare
    private String name;
    @EventCompare
    private RaidLevel raidLevel;
    @EventCompare
    private VolumeGroupState state;
    @EventCompare
    private long usedSpace;
    @EventCompare
    private long totalRaidedSpace;
    @EventCompare
    boolean fdeCapable = false;
    @EventCompare
    boolean fdeEnabled = false;
    boolean dataAssuranceCapable = false;
    /**
     * Reached through getSecurityType and setSecurityType, not through accessors named after the
     * field.
     */
    private VolumeSecurityType security;
    /**
     * Exposed as getSequenceNum and setSequenceNum.
     */
    private int sequenceNumber;
    private String wwn;
    private int numberOfVolumes;
    /**
     * The spelling is kept as it stands in the field and in both accessor names.
     */
    private long allocationGranulaity;

    /**
     * Create an empty storage pool
     */
    public StoragePool() {
        // Every field keeps its default: null name, RAID level and state, zero space and false
        // flags.
        super();
    }

    /**
     * Create an empty storage pool
     */
    public StoragePool(String id) {
        // Only the id is set, through ManagedObject.
        super(id);
    }

    /**
     * Sets six values. Security type, WWN, sequence number, volume count, granularity and the
     * flags keep their defaults.
     */
    public StoragePool(String id, String name, RaidLevel raidLevel, VolumeGroupState state, long usedSpace,
                       long totalRaidedSpace) {
        super(id);
        this.name = name;
        this.raidLevel = raidLevel;
        this.state = state;
        this.usedSpace = usedSpace;
        this.totalRaidedSpace = totalRaidedSpace;
    }

    /**
     * Return the total raided space
     *
     * @return
     */
    public long getTotalRaidedSpace() {
        return totalRaidedSpace;
    }

    @XmlElement
    public String getTotalRaidedSpaceAsString() {
        // Concatenating with "" gives the decimal form of the long, so 1099511627776 becomes
        // "1099511627776" and a negative value keeps its minus sign.
        return totalRaidedSpace + "";
    }

    public void setTotalRaidedSpace(long totalRaidedSpace) {
        this.totalRaidedSpace = totalRaidedSpace;
    }

    /**
     * Return the used space
     *
     * @return
     */
    public long getUsedSpace() {
        return usedSpace;
    }

    /**
     * Return the used space as a string
     *
     * @return
     */
    @XmlElement
    public String getUsedSpaceAsString() {
        // Uses the same decimal form as getTotalRaidedSpaceAsString.
        return usedSpace + "";
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VolumeGroupState getState() {
        return state;
    }

    public void setState(VolumeGroupState state) {
        this.state = state;
    }

    public RaidLevel getRaidLevel() {
        return raidLevel;
    }

    public void setRaidLevel(RaidLevel raidLevel) {
        this.raidLevel = raidLevel;
    }

    public VolumeSecurityType getSecurityType() {
        return security;
    }

    public void setSecurityType(VolumeSecurityType securityType) {
        this.security = securityType;
    }

    public boolean isFdeCapable() {
        return fdeCapable;
    }

    public void setFdeCapable(boolean fdeCapable) {
        this.fdeCapable = fdeCapable;
    }

    public boolean isFdeEnabled() {
        return fdeEnabled;
    }

    public void setFdeEnabled(boolean fdeEnabled) {
        this.fdeEnabled = fdeEnabled;
    }

    public boolean isDataAssuranceCapable() {
        return dataAssuranceCapable;
    }

    public void setDataAssuranceCapable(boolean dataAssuranceCapable) {
        this.dataAssuranceCapable = dataAssuranceCapable;
    }

    public int getSequenceNum() {
        return sequenceNumber;
    }

    public void setSequenceNum(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    /**
     * Is this a dynamic disk pool
     *
     * @return
     */
    public boolean isDynamicDiskPool() {
       // Always returns false; no field stands behind it.
       return false;
    }

    public int getNumberOfVolumes() {
        return numberOfVolumes;
    }

    public void setNumberOfVolumes(int numberOfVolumes) {
        this.numberOfVolumes = numberOfVolumes;
    }

    /**
     * The value is a long, stored as given.
     */
    public long getAllocationGranulaity() {
        return allocationGranulaity;
    }

    public void setAllocationGranulaity(long allocationGranulaity) {
        this.allocationGranulaity = allocationGranulaity;
    }


}
