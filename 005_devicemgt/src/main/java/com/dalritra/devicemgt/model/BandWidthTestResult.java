/*
 * Serializable holder of bandwidth test figures (average, maximum, minimum and negotiated link
 * speed), which AsyncCommunicationData carries in bwTestResult.
 */
package com.dalritra.devicemgt.model;

import java.io.Serializable;

public class BandWidthTestResult implements Serializable {

    /**
     * All values are longs that default to 0, so a figure never set reads as zero rather than as
     * absent.
     */
    long avgBandwidth;
	long maxBandwidth;
	long minBandwidth;
	long negotiatedLinkSpeed;

	public long getAvgBandwidth() {
		return avgBandwidth;
	}
	public void setAvgBandwidth(long avgBandwidth) {
		this.avgBandwidth = avgBandwidth;
	}
	public long getMaxBandwidth() {
		return maxBandwidth;
	}
	public void setMaxBandwidth(long maxBandwidth) {
		this.maxBandwidth = maxBandwidth;
	}
	public long getMinBandwidth() {
		return minBandwidth;
	}
	public void setMinBandwidth(long minBandwidth) {
		this.minBandwidth = minBandwidth;
	}
	public long getNegotiatedLinkSpeed() {
		return negotiatedLinkSpeed;
	}
	public void setNegotiatedLinkSpeed(long negotiatedLinkSpeed) {
		this.negotiatedLinkSpeed = negotiatedLinkSpeed;
	}




}
