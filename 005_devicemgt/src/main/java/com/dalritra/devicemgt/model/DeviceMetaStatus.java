/*
 * Pairs each roll-up status with a fixed rank. The declaration order matches the ranks, so
 * ordinal() and getRelativeSeverity() give the same number, e.g. unknown is 3 in both.
 */
package com.dalritra.devicemgt.model;

/**
 * Roll-up status shown in the tree. A folder shows the worst status of its members, the one with
 * the lowest relative severity.
 */
public enum DeviceMetaStatus {
	offline(0), needsattn(1), notsupported(2), unknown(3), optimal(4);

	private final int severity;

	private DeviceMetaStatus(int severity) {
		this.severity = severity;
	}

	/**
	 * Rank of the status: lower is worse (offline 0 ... optimal 4).
	 */
	public int getRelativeSeverity() {
		return severity;
	}
}
