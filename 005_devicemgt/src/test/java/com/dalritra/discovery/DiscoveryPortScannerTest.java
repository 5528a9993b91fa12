/*
 * Checks the management-port discovery scan and the IPv4 range iterator it scans with: one test
 * listens on a single loopback address and expects a scan of the surrounding range to find only
 * that address, and a scan whose range was set to null to find none; the other walks a short range
 * that crosses an octet boundary.
 */
package com.dalritra.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import org.junit.Test;

public class DiscoveryPortScannerTest {

	@Test
	public void findsTheAddressesListeningOnTheManagementPort() throws Exception {
		ServerSocket server = new ServerSocket(DiscoveryPortScanner.PORT, 5, InetAddress.getByName("127.0.7.25"));
		try {
			DiscoveryPortScanner scanner = new DiscoveryPortScanner(new InetV4AddrRangeIterator("127.0.7.20", "127.0.7.30"));
			scanner.run();
			scanner.close();
			assertEquals(Arrays.asList("127.0.7.25"), scanner.getAddresses());

			scanner = new DiscoveryPortScanner(new InetV4AddrRangeIterator("127.0.7.20", "127.0.7.30"));
			// The null range replaces the iterator given to the constructor, and the scan is
			// expected to end with an empty result rather than throw.
			scanner.setRange(null);
			scanner.run();
			scanner.close();
			assertTrue(scanner.getAddresses().isEmpty());
		} finally {
			// The finally block closes the listener even when an assertion fails, so the port is
			// not left bound for later tests.
			server.close();
		}
	}

	@Test
	public void iteratesEveryAddressAcrossOctetBoundaries() throws Exception {
		InetV4AddrRangeIterator it = new InetV4AddrRangeIterator("10.0.0.254", "10.0.1.1");
		StringBuilder sb = new StringBuilder();
		while (it.hasNext()) {
			sb.append(it.next().getHostAddress()).append(' ');
		}
		// Every address is followed by a space, so the expected string ends with one.
		assertEquals("10.0.0.254 10.0.0.255 10.0.1.0 10.0.1.1 ", sb.toString());
	}
}
