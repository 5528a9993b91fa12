/*
 * Tests of the keytool wrapper and the port scanner, each on a temporary work dir. They check that
 * a key pair and a certificate request are made, that a failing keytool call throws, and that busy
 * ports are skipped.
 */
package com.dalritra.aa.webserver.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void keytoolMakesKeyPairAndCertificateRequest() throws Exception {
		KeytoolWrapper keytool = new KeytoolWrapper();
		keytool.setWorkDir(tmp.getRoot());
		keytool.genKeyPair();
		// Writes the request for alias jetty to jetty.csr in the work dir; the check looks only
		// for the PEM header.
		keytool.exportCertRequst("jetty", "jetty.csr");

		KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
		InputStream in = new FileInputStream(new File(tmp.getRoot(), "keystore"));
		ks.load(in, "changeit".toCharArray());
		in.close();
		assertTrue(ks.isKeyEntry("jetty"));
		assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "jetty.csr").toPath())).contains("BEGIN NEW CERTIFICATE REQUEST"));
	}

	@Test(expected = IllegalStateException.class)
	public void keytoolFailureThrows() {
		KeytoolWrapper keytool = new KeytoolWrapper();
		keytool.setWorkDir(tmp.getRoot());
		keytool.genKeyPair();
		keytool.deleteCert(); // there is no alias "ca"
	}

	@Test
	public void portScannerSkipsPortsInUse() throws Exception {
		PortScanner scanner = new PortScanner();
		// Ports from 32767 up are never scanned, so take one below.
		ServerSocket s = new ServerSocket(scanner.findFirstUnused(20000));
		try {
			int used = s.getLocalPort();
			assertTrue(scanner.isPortUsed(used));
			// Scanning from the busy port must move past it to a higher free one.
			int free = scanner.findFirstUnused(used);
			assertTrue(free > used);
			assertFalse(scanner.isPortUsed(free));
		} finally {
			s.close();
		}
		// 32767 is the scan's upper bound, so no port is found and -1 comes back.
		assertEquals(-1, scanner.findFirstUnused(Short.MAX_VALUE));
	}
}
