/*
 * Holds one volume's cumulative I/O counters, together with the ids and WWNs that place it in an
 * array and a volume group, as a serializable bean with one getter and setter per field. Every
 * counter is a double that starts at 0.0, and the setters store whatever they receive. Rates,
 * averages and hit ratios are therefore left to callers, who must handle zero divisors themselves.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;
import java.util.Date;

/**
 * I/O counters of one volume (summed over the controllers) with the volume's identity.
 */
public class VolumeIOStats implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The moment the counters were read. Together with lastResetTime it brackets the interval the
	 * counters cover: a difference of 300000 ms between the two is a 300-second window.
	 */
	private Date observedTime;
	private Date lastResetTime;
	/**
	 * The array is identified both by id and by WWN. Nothing here checks that the two belong
	 * together.
	 */
	private String arrayId;
	private String arrayWwn;
	private String volumeId;
	private String volumeWwn;
	/**
	 * The volume group's WWN, stored as given. It stays null if never set.
	 */
	private String volumeGroupWwn;
	/**
	 * Stands alone, with no operation count or maximum beside it.
	 */
	private double idleTime;
	/**
	 * Operations other than reads and writes follow the same four-part pattern as reads: count,
	 * maximum, total and squared total.
	 */
	private double otherOps;
	private double otherTimeMax;
	private double otherTimeTotal;
	private double otherTimeTotalSq;
	/**
	 * Byte counts are doubles, so large lifetime values cannot overflow the way an int would.
	 * Whole-number precision does end above 2^53. Across a window, the change in readBytes divided
	 * by seconds gives throughput: 6,000,000,000 bytes over 300 s is 20,000,000 bytes per second.
	 */
	private double readBytes;
	private double readOps;
	/**
	 * The largest single read time is kept on its own, because a maximum cannot be rebuilt from
	 * the total or the squared total.
	 */
	private double readTimeMax;
	/**
	 * Paired with readOps, the total and squared total give the mean and the spread. For example,
	 * 4 ops with total 20 and squared total 120 give a mean of 5 and a variance of 120/4 − 25 = 5.
	 */
	private double readTimeTotal;
	private double readTimeTotalSq;
	/**
	 * The write counters mirror the read set field for field, and combine with writeOps the same
	 * way.
	 */
	private double writeBytes;
	private double writeOps;
	private double writeTimeMax;
	private double writeTimeTotal;
	private double writeTimeTotalSq;
	/**
	 * Dividing readHitOps by readOps gives a hit ratio: 30 / 40 = 0.75. When both are 0, double
	 * division yields NaN instead of throwing.
	 */
	private double readHitOps;
	private double readHitBytes;
	private double readHitTimeMax;
	private double readHitTimeTotal;
	private double readHitTimeTotalSq;
	/**
	 * Write hits follow the read-hit pattern, with writeOps as the divisor for a write hit ratio.
	 */
	private double writeHitOps;
	private double writeHitBytes;
	private double writeHitTimeMax;
	private double writeHitTimeTotal;
	private double writeHitTimeTotalSq;
	/**
	 * Redundancy-check read errors are split by outcome into three separate counters. Any sum
	 * across them is left for callers to form.
	 */
	private double errRedundancyChkIndeterminateReads;
	private double errRedundancyChkRecoveredReads;
	private double errRedundancyChkUnrecoveredReads;

	/**
	 * Every counter starts at 0.0, and every id, WWN and date starts at null until set.
	 */
	public VolumeIOStats() {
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

	public void setArrayId(String arrayId) {
		this.arrayId = arrayId;
	}

	public String getArrayWwn() {
		return arrayWwn;
	}

	public void setArrayWwn(String arrayWwn) {
		this.arrayWwn = arrayWwn;
	}

	public String getVolumeId() {
		return volumeId;
	}

	public void setVolumeId(String volumeId) {
		this.volumeId = volumeId;
	}

	public String getVolumeWwn() {
		return volumeWwn;
	}

	public void setVolumeWwn(String volumeWwn) {
		this.volumeWwn = volumeWwn;
	}

	public String getVolumeGroupWwn() {
		return volumeGroupWwn;
	}

	public void setVolumeGroupWwn(String volumeGroupWwn) {
		this.volumeGroupWwn = volumeGroupWwn;
	}

	public double getIdleTime() {
		return idleTime;
	}

	/**
	 * The setters store values as given. Negative or NaN values are not rejected.
	 */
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

	public double getReadHitOps() {
		return readHitOps;
	}

	public void setReadHitOps(double readHitOps) {
		this.readHitOps = readHitOps;
	}

	public double getReadHitBytes() {
		return readHitBytes;
	}

	public void setReadHitBytes(double readHitBytes) {
		this.readHitBytes = readHitBytes;
	}

	public double getReadHitTimeMax() {
		return readHitTimeMax;
	}

	public void setReadHitTimeMax(double readHitTimeMax) {
		this.readHitTimeMax = readHitTimeMax;
	}

	public double getReadHitTimeTotal() {
		return readHitTimeTotal;
	}

	public void setReadHitTimeTotal(double readHitTimeTotal) {
		this.readHitTimeTotal = readHitTimeTotal;
	}

	public double getReadHitTimeTotalSq() {
		return readHitTimeTotalSq;
	}

	public void setReadHitTimeTotalSq(double readHitTimeTotalSq) {
		this.readHitTimeTotalSq = readHitTimeTotalSq;
	}

	public double getWriteHitOps() {
		return writeHitOps;
	}

	public void setWriteHitOps(double writeHitOps) {
		this.writeHitOps = writeHitOps;
	}

	public double getWriteHitBytes() {
		return writeHitBytes;
	}

	public void setWriteHitBytes(double writeHitBytes) {
		this.writeHitBytes = writeHitBytes;
	}

	public double getWriteHitTimeMax() {
		return writeHitTimeMax;
	}

	public void setWriteHitTimeMax(double writeHitTimeMax) {
		this.writeHitTimeMax = writeHitTimeMax;
	}

	public double getWriteHitTimeTotal() {
		return writeHitTimeTotal;
	}

	public void setWriteHitTimeTotal(double writeHitTimeTotal) {
		this.writeHitTimeTotal = writeHitTimeTotal;
	}

	public double getWriteHitTimeTotalSq() {
		return writeHitTimeTotalSq;
	}

	public void setWriteHitTimeTotalSq(double writeHitTimeTotalSq) {
		this.writeHitTimeTotalSq = writeHitTimeTotalSq;
	}

	public double getErrRedundancyChkIndeterminateReads() {
		return errRedundancyChkIndeterminateReads;
	}

	public void setErrRedundancyChkIndeterminateReads(double errRedundancyChkIndeterminateReads) {
		this.errRedundancyChkIndeterminateReads = errRedundancyChkIndeterminateReads;
	}

	public double getErrRedundancyChkRecoveredReads() {
		return errRedundancyChkRecoveredReads;
	}

	public void setErrRedundancyChkRecoveredReads(double errRedundancyChkRecoveredReads) {
		this.errRedundancyChkRecoveredReads = errRedundancyChkRecoveredReads;
	}

	public double getErrRedundancyChkUnrecoveredReads() {
		return errRedundancyChkUnrecoveredReads;
	}

	public void setErrRedundancyChkUnrecoveredReads(double errRedundancyChkUnrecoveredReads) {
		this.errRedundancyChkUnrecoveredReads = errRedundancyChkUnrecoveredReads;
	}
}
