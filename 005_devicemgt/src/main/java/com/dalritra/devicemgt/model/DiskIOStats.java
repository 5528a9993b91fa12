/*
 * Carries one sample of a drive's counters as a plain serializable bean, together with the names
 * that place the drive in its array, tray and volume group. Every counter is a double that starts
 * at 0.0 and every name starts at null, so an unset field cannot be told from a real zero or a
 * missing value. Nothing is computed here: the setters store values as given and the getters
 * return them.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;
import java.util.Date;

/**
 * I/O counters of one drive (summed over the controllers) with the drive's identity.
 */
public class DiskIOStats implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both timestamps hold the Date objects they were given, not copies. Changing such a Date
	 * after setting it, or one returned by a getter, therefore changes this sample.
	 */
	private Date observedTime;
	private Date lastResetTime;
	/**
	 * arrayId and arrayWWN, like diskId and driveWWN, are stored separately; nothing here checks
	 * that an id and its WWN belong together.
	 */
	private String arrayId;
	private String arrayWWN;
	private String diskId;
	private String driveWWN;
	private String serialNumber;
	private String diskManufacture;
	private String diskSoftwareVersion;
	private String trayId;
	/**
	 * An int, so an unset slot reads 0, the same as a real slot 0.
	 */
	private int slot;
	/**
	 * Three separate strings for the drive's volume group. They are not tied to any group object,
	 * so they keep whatever was set even if the group later changes.
	 */
	private String volGroupId;
	private String volGroupName;
	private String volGroupWWN;
	/**
	 * The counters form groups of the same shape: ops, time max, time total and time total
	 * squared, one group each for other, read and write requests. Reads and writes also carry a
	 * byte count.
	 */
	private double idleTime;
	private double otherOps;
	private double otherTimeMax;
	private double otherTimeTotal;
	private double otherTimeTotalSq;
	private double readBytes;
	private double readOps;
	private double readTimeMax;
	private double readTimeTotal;
	private double readTimeTotalSq;
	private double writeBytes;
	private double writeOps;
	private double writeTimeMax;
	private double writeTimeTotal;
	private double writeTimeTotalSq;
	/**
	 * The error counters are doubles like the rest, so whole counts are held as floating values
	 * and lose exactness only above 2^53.
	 */
	private double recoveredErrors;
	private double unrecoveredErrors;
	private double retriedIos;
	private double timeouts;

	public DiskIOStats() {
	}

	public Date getObservedTime() {
		return observedTime;
	}

	public void setObservedTime(Date observedTime) {
		this.observedTime = observedTime;
	}

	public Date getLastResetTime() {
		return lastResetTime;
	}

	public void setLastResetTime(Date lastResetTime) {
		this.lastResetTime = lastResetTime;
	}

	public String getArrayId() {
		return arrayId;
	}

	/**
	 * The setters accept null and any value. Nothing keeps these identity fields in step with the
	 * DiskStatSet key a sample is stored under.
	 */
	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}

	public String getArrayWWN() {
		return arrayWWN;
	}

	public void setArrayWWN(String arrayWWN) {
		this.arrayWWN = arrayWWN;
	}

	public String getDiskId() {
		return diskId;
	}

	public void setDiskId(String diskId) {
		this.diskId = diskId;
	}

	public String getDriveWWN() {
		return driveWWN;
	}

	public void setDriveWWN(String driveWWN) {
		this.driveWWN = driveWWN;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getDiskManufacture() {
		return diskManufacture;
	}

	public void setDiskManufacture(String diskManufacture) {
		this.diskManufacture = diskManufacture;
	}

	public String getDiskSoftwareVersion() {
		return diskSoftwareVersion;
	}

	public void setDiskSoftwareVersion(String diskSoftwareVersion) {
		this.diskSoftwareVersion = diskSoftwareVersion;
	}

	public String getTrayId() {
		return trayId;
	}

	public void setTrayId(String trayId) {
		this.trayId = trayId;
	}

	public int getSlot() {
		return slot;
	}

	public void setSlot(int slot) {
		this.slot = slot;
	}

	public String getVolGroupId() {
		return volGroupId;
	}

	public void setVolGroupId(String volGroupId) {
		this.volGroupId = volGroupId;
	}

	public String getVolGroupName() {
		return volGroupName;
	}

	public void setVolGroupName(String volGroupName) {
		this.volGroupName = volGroupName;
	}

	public String getVolGroupWWN() {
		return volGroupWWN;
	}

	public void setVolGroupWWN(String volGroupWWN) {
		this.volGroupWWN = volGroupWWN;
	}

	public double getIdleTime() {
		return idleTime;
	}

	public void setIdleTime(double idleTime) {
		this.idleTime = idleTime;
	}

	public double getOtherOps() {
		return otherOps;
	}

	public void setOtherOps(double otherOps) {
		this.otherOps = otherOps;
	}

	public double getOtherTimeMax() {
		return otherTimeMax;
	}

	public void setOtherTimeMax(double otherTimeMax) {
		this.otherTimeMax = otherTimeMax;
	}

	public double getOtherTimeTotal() {
		return otherTimeTotal;
	}

	public void setOtherTimeTotal(double otherTimeTotal) {
		this.otherTimeTotal = otherTimeTotal;
	}

	public double getOtherTimeTotalSq() {
		return otherTimeTotalSq;
	}

	public void setOtherTimeTotalSq(double otherTimeTotalSq) {
		this.otherTimeTotalSq = otherTimeTotalSq;
	}

	public double getReadBytes() {
		return readBytes;
	}

	public void setReadBytes(double readBytes) {
		this.readBytes = readBytes;
	}

	public double getReadOps() {
		return readOps;
	}

	public void setReadOps(double readOps) {
		this.readOps = readOps;
	}

	public double getReadTimeMax() {
		return readTimeMax;
	}

	public void setReadTimeMax(double readTimeMax) {
		this.readTimeMax = readTimeMax;
	}

	public double getReadTimeTotal() {
		return readTimeTotal;
	}

	public void setReadTimeTotal(double readTimeTotal) {
		this.readTimeTotal = readTimeTotal;
	}

	public double getReadTimeTotalSq() {
		return readTimeTotalSq;
	}

	public void setReadTimeTotalSq(double readTimeTotalSq) {
		this.readTimeTotalSq = readTimeTotalSq;
	}

	public double getWriteBytes() {
		return writeBytes;
	}

	public void setWriteBytes(double writeBytes) {
		this.writeBytes = writeBytes;
	}

	public double getWriteOps() {
		return writeOps;
	}

	public void setWriteOps(double writeOps) {
		this.writeOps = writeOps;
	}

	public double getWriteTimeMax() {
		return writeTimeMax;
	}

	public void setWriteTimeMax(double writeTimeMax) {
		this.writeTimeMax = writeTimeMax;
	}

	public double getWriteTimeTotal() {
		return writeTimeTotal;
	}

	public void setWriteTimeTotal(double writeTimeTotal) {
		this.writeTimeTotal = writeTimeTotal;
	}

	public double getWriteTimeTotalSq() {
		return writeTimeTotalSq;
	}

	public void setWriteTimeTotalSq(double writeTimeTotalSq) {
		this.writeTimeTotalSq = writeTimeTotalSq;
	}

	public double getRecoveredErrors() {
		return recoveredErrors;
	}

	public void setRecoveredErrors(double recoveredErrors) {
		this.recoveredErrors = recoveredErrors;
	}

	public double getUnrecoveredErrors() {
		return unrecoveredErrors;
	}

	public void setUnrecoveredErrors(double unrecoveredErrors) {
		this.unrecoveredErrors = unrecoveredErrors;
	}

	public double getRetriedIos() {
		return retriedIos;
	}

	public void setRetriedIos(double retriedIos) {
		this.retriedIos = retriedIos;
	}

	public double getTimeouts() {
		return timeouts;
	}

	public void setTimeouts(double timeouts) {
		this.timeouts = timeouts;
	}
}
