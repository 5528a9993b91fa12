/*
 * Immutable value for one address an array can be reached at; SymClientFactory opens connections
 * from it and binds in-band ones with a WWN to that array. The parse methods return paths in the
 * order failover will try them.
 */
package com.dalritra.devicemgtimpl.protocolhelpers.symbol;

import java.util.ArrayList;
import java.util.List;

/**
 * One way to reach an array: the IP address of one of its controllers (out-of-band), or the IP
 * address of a host that reaches the array in-band together with the WWN of the array.
 */
public class ManagementPath {

	private final String ipAddress;
	private final String arrayWwn;
	private final boolean inband;

	public ManagementPath(String ipAddress, String arrayWwn, boolean inband) {
		this.ipAddress = ipAddress;
		this.arrayWwn = arrayWwn;
		this.inband = inband;
	}

	/**
	 * Makes one path per address, in the given order. Empty entries are skipped; surrounding
	 * blanks are removed.
	 * 
	 * @param addresses controller addresses (or host addresses when outOfBand is false)
	 * @param outOfBand true when the addresses are controller addresses
	 */
	public static ManagementPath[] parseAddresses(String[] addresses, boolean outOfBand) {
		List<ManagementPath> ret = new ArrayList<ManagementPath>();
		for (String address : addresses) {
			// Null and blank entries are dropped, so the result can be shorter than the input or
			// empty; e.g. {" a ", ""} gives one path "a".
			if (address == null || address.trim().length() == 0)
				continue;
			// Paths from this method never carry a WWN, so an in-band path made here is not bound
			// to a particular array.
			ret.add(new ManagementPath(address.trim(), null, !outOfBand));
		}
		return ret.toArray(new ManagementPath[ret.size()]);
	}

	/**
	 * One in-band path: the array with the given WWN, reached through the host at hostAddress.
	 */
	public static ManagementPath[] parseInbandAddresses(String hostAddress, String arrayWwn) {
		// hostAddress is trimmed without a null check, so it must not be null.
		return new ManagementPath[] { new ManagementPath(hostAddress.trim(), arrayWwn, true) };
	}

	public String getIPAddress() {
		return ipAddress;
	}

	public boolean isInband() {
		return inband;
	}

	/**
	 * @return the WWN (hex) of the array an in-band path leads to, or null when any array
	 *         answering at the address is meant
	 */
	public String getArrayWwn() {
		return arrayWwn;
	}

	@Override
	public String toString() {
		// e.g. an in-band path with WWN prints "address (in-band wwn)", without WWN "address
		// (in-band)", and an out-of-band path just the address.
		return inband ? ipAddress + " (in-band" + (arrayWwn == null ? "" : " " + arrayWwn) + ")" : ipAddress;
	}
}
