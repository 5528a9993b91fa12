/*
 * Walks an IPv4 range by converting both ends to unsigned 32-bit numbers held in longs and
 * counting up. Each step turns the number back into an Inet4Address.
 */
package com.dalritra.discovery;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Every IPv4 address from a start address to an end address, both included, in ascending order.
 * Nothing is answered when the start lies after the end.
 */
public class InetV4AddrRangeIterator implements Iterator<Inet4Address> {

	private long next;
	private final long last;

	/**
	 * @param startIp first address (an IPv4 address or a name that resolves to one)
	 * @param endIp last address
	 * @throws UnknownHostException when an address is unknown or not IPv4
	 */
	public InetV4AddrRangeIterator(String startIp, String endIp) throws UnknownHostException {
		this.next = toLong(startIp);
		this.last = toLong(endIp);
	}

	private static long toLong(String ip) throws UnknownHostException {
		InetAddress addr = InetAddress.getByName(ip);
		if (!(addr instanceof Inet4Address)) {
			throw new UnknownHostException(ip + " is no IPv4 address");
		}
		long ret = 0;
		for (byte b : addr.getAddress()) {
			ret = (ret << 8) | (b & 0xff);
		}
		return ret;
	}

	@Override
	public boolean hasNext() {
		return next <= last;
	}

	@Override
	public Inet4Address next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		long value = next++;
		// Splits the number back into its four bytes, most significant first; the casts keep the
		// low 8 bits of each shift.
		byte[] bytes = new byte[] { (byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value };
		try {
			return (Inet4Address) InetAddress.getByAddress(bytes);
		} catch (UnknownHostException ex) {
			// four bytes are always a valid IPv4 address
			throw new IllegalStateException(ex);
		}
	}
}
