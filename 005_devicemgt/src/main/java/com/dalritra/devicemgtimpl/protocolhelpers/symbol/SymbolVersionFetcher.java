/*
 * Connects to the array controllers one after another until one answers, and returns the array's
 * firmware version. Versions are compared by packing their first two bytes into one int with
 * makeDevBits, which also rejects versions that are too short. Each connection is closed before
 * the next address is tried.
 */
package com.dalritra.devicemgtimpl.protocolhelpers.symbol;

import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * Reads the firmware version of an array and compares it with the versions a platform supports.
 * A version is two bytes: major, minor.
 */
public class SymbolVersionFetcher {

	public SymbolVersionFetcher() {
	}

	/**
	 * Asks the controllers at the given addresses, in order, for the array's firmware version.
	 * 
	 * @return the version reported by the first address that answers
	 * @throws Exception the error of the last address when none answers
	 */
	public byte[] fetchVersion(List<String> urls) throws Exception {
		// This is the exception thrown when the list is empty.
		Exception lastError = new IOException("No address given");
		for (String url : urls) {
			SYMbolAPIClientV1 client = null;
			try {
				client = new SYMbolAPIClientV1(InetAddress.getByName(url), SymClientFactory.SYMBOL_PORT, true);
				byte[] version = client.getSAData().getFwVersion();
				// Validates the version. A version shorter than two bytes throws here, is caught
				// like a failed connection, and the next address is tried.
				makeDevBits(version);
				return version;
			} catch (Exception e) {
				lastError = e;
			} finally {
				// Runs after the successful return as well; the version was already read, so
				// closing the client does not affect the result.
				if (client != null) {
					try {
						client.close();
					} catch (IOException e) {
						// nothing more to do with this connection
					}
				}
			}
		}
		throw lastError;
	}

	/**
	 * @return true when major and minor of the version equal those of an entry of the list
	 */
	public static boolean isVersionSupported(byte[] version, List<byte[]> supported) {
		int bits = makeDevBits(version);
		for (byte[] s : supported) {
			if (makeDevBits(s) == bits)
				return true;
		}
		return false;
	}

	/**
	 * Packs a version into an int: major in bits 8-15, minor in bits 0-7.
	 * 
	 * @throws IllegalArgumentException when the version is missing or shorter than two bytes
	 */
	public static int makeDevBits(byte[] version) {
		if (version == null || version.length < 2)
			throw new IllegalArgumentException("Malformed firmware version");
		// The masks stop a byte from extending its sign: an unmasked byte of value -1 would set
		// every upper bit. Example: {7, 77} gives 7 << 8 | 77 = 1869. Bytes after the second are
		// ignored, so versions that differ only there compare equal.
		return ((version[0] & 0xFF) << 8) | (version[1] & 0xFF);
	}
}
