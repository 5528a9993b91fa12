/*
 * Runs Start in a child JVM against a generated config and work directory, then checks it from
 * outside. The test polls the web server log until startup, probes HTTP, client-authenticated
 * HTTPS and Derby, and adds a connector over JMX. It then destroys the process and checks the
 * shutdown log lines and that both fixed ports are released. The fixed ports are checked first so
 * a busy machine skips the test instead of failing it.
 */
package com.dalritra.aa.webserver.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.io.File;
import java.net.InetAddress;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.derby.drda.NetworkServerControl;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.dalritra.aa.webserver.utils.PortScanner;

/**
 * Start in its own JVM, as start.sh runs it: the plain SSL connector, the Derby network server
 * (startdbserver true), a trust store in the working dir with clientauth required, the system log
 * at WARNING; then JMX addConnector, after which the process serves on port 8084 as well, and
 * SIGTERM.
 */
public class StartTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void startServesAndStopsCleanlyOnSigterm() throws Exception {
		assumeFalse("Derby port 1527 is taken", new PortScanner().isPortUsed(1527));
		assumeFalse("addConnector's port 8084 is taken", new PortScanner().isPortUsed(8084));
		File work = new File(tmp.getRoot(), "work");
		work.mkdir();
		KeyStore client = KeyStore.getInstance("JKS");
		client.load(null, null);
		SelfSignedGenerator gen = new SelfSignedGenerator();
		gen.setKeyStore(client);
		gen.setCommonName("client");
		gen.doGenKeyPair("client", "RSA", 2048, null, "changeit", 30);
		// The trust store holds only the client's self-signed certificate, so the required client
		// authentication accepts exactly the key pair presented at 724.
		KeyStore trust = KeyStore.getInstance("JKS");
		trust.load(null, null);
		trust.setCertificateEntry("client", client.getCertificate("client"));
		WebServerFixtures.store(trust, new File(work, "truststore"));
		int port = WebServerFixtures.freePort();
		int sslport = WebServerFixtures.freePort();
		int jmxport = WebServerFixtures.freePort();
		File cfg = WebServerFixtures.writeConfig(tmp.getRoot(), port, sslport, "required", true, work, WebServerFixtures.webApp(tmp.getRoot()),
				"<env key=\"startdbserver\">true</env>");
		File out = new File(tmp.getRoot(), "out.txt");
		// JMX is opened without authentication or SSL so the plain RMI connect at 728 needs no
		// credentials.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djava.util.logging.manager=com.dalritra.aa.webserver.WebServerLogManager", "-Dcom.soltevo.aa.loglevel.system=WARNING",
				"-Dcom.sun.management.jmxremote.port=" + jmxport, "-Dcom.sun.management.jmxremote.authenticate=false",
				"-Dcom.sun.management.jmxremote.ssl=false", "-cp",
				System.getProperty("java.class.path"), Start.class.getName(), cfg.getPath());
		// Child output goes to a file, which the liveness asserts use as their failure message.
		pb.redirectErrorStream(true).redirectOutput(out);
		Process p = pb.start();
		File webserverLog = new File(work, "logs/webserver.log.0");
		try {
			// Polls every 200 ms for up to 60 seconds, and stops early if the child exits, so 722
			// then reports its output.
			long end = System.currentTimeMillis() + 60000;
			while (!(webserverLog.exists() && WebServerFixtures.read(webserverLog).contains("Web server started")) && p.isAlive()
					&& System.currentTimeMillis() < end) {
				Thread.sleep(200);
			}
			assertTrue(WebServerFixtures.read(out), p.isAlive());
			assertEquals(302, WebServerFixtures.get("http://127.0.0.1:" + port + "/arraymgt/", null).getResponseCode());
			assertEquals(302, WebServerFixtures.getHttps("https://127.0.0.1:" + sslport + "/arraymgt/", WebServerFixtures.load(new File(work, "keystore")),
					client).getResponseCode());
			new NetworkServerControl(InetAddress.getByName("127.0.0.1"), 1527).ping();

			JMXConnector jmx = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jmxport + "/jmxrmi"));
			try {
				jmx.getMBeanServerConnection().invoke(new ObjectName("com.dalritra.webserver:type=WebServer"), "addConnector", null, null);
			} finally {
				jmx.close();
			}
			// A fixed pause gives the new connector on 8084 time to start before it is probed.
			Thread.sleep(3000);
			assertTrue(WebServerFixtures.read(out), p.isAlive());
			assertEquals(302, WebServerFixtures.get("http://127.0.0.1:8084/arraymgt/", null).getResponseCode());
			assertEquals(302, WebServerFixtures.get("http://127.0.0.1:" + port + "/arraymgt/", null).getResponseCode());
		} finally {
			// Destroying in finally keeps the child from outliving the test even when an assertion
			// fails. waitFor returns false if it has not exited within 30 seconds.
			p.destroy();
			assertTrue(p.waitFor(30, TimeUnit.SECONDS));
		}
		// The INFO shutdown line should reach the web server log but not the system log, which
		// runs at WARNING.
		assertTrue(WebServerFixtures.read(webserverLog).contains("INFO: Shutdown."));
		assertFalse(WebServerFixtures.read(new File(work, "logs/system.log.0")).contains("Shutdown"));
		// Both ports being free shows the shutdown hooks stopped Derby and the added connector.
		assertFalse(new PortScanner().isPortUsed(1527));
		assertFalse(new PortScanner().isPortUsed(8084));
	}
}
