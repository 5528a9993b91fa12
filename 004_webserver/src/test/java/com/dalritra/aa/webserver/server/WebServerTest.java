/*
 * Integration tests against one web server, started once for the class before the tests and
 * stopped after them. The config file is written into a temporary dir and the server is built from
 * it. The tests share its working dir, its ports and the WSConfig object, which the JMX test
 * changes in place before it restarts the SSL connectors.
 */
package com.dalritra.aa.webserver.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.management.ObjectName;
import javax.naming.InitialContext;
import javax.net.ssl.HttpsURLConnection;

import org.eclipse.jetty.security.LoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.handler.HandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * One web server (a singleton per JVM) started from a config file in a temporary working dir,
 * with the reloadable SSL connector (sslconnector false) and a users.properties.
 */
public class WebServerTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The same object the server was built from; changes made to it reach the server at the next
	 * restartSslConnectors.
	 */
	static WSConfig config;
	static File work;
	static int port;
	static int sslport;

	@BeforeClass
	public static void startServer() throws Exception {
		// Set first, before the server starts; logFilesHonourLevelProperties checks its effect.
		System.setProperty("com.soltevo.aa.loglevel.audit", "WARNING");
		work = new File(tmp.getRoot(), "work");
		work.mkdir();
		// One user with password secret and role admin, in the form the login service test checks.
		WebServerFixtures.write(new File(work, "users.properties"), "jane: secret,admin\n");
		port = WebServerFixtures.freePort();
		sslport = WebServerFixtures.freePort();
		// Client auth none and sslconnector false; uctaburls is given empty so the env test can
		// check how an empty entry is stored.
		File cfg = WebServerFixtures.writeConfig(tmp.getRoot(), port, sslport, "none", false, work, WebServerFixtures.webApp(tmp.getRoot()),
				"<env key=\"uctablabels\">Home,Docs</env><env key=\"uctaburls\"></env>");
		config = new WSConfig();
		InputStream in = new FileInputStream(cfg);
		config.loadDataFromXmlStream(in);
		in.close();
		WebServer.init(config);
		WebServer.getInstance().start();
	}

	@AfterClass
	public static void stopServer() throws Exception {
		WebServer.getInstance().stop();
	}

	/**
	 * Reads the private server field by reflection and takes the first handler of its
	 * HandlerCollection, which these tests treat as the deployed web app.
	 */
	private static WebAppContext webApp() throws Exception {
		Field f = WebServer.class.getDeclaredField("server");
		f.setAccessible(true);
		Server server = (Server) f.get(WebServer.getInstance());
		return (WebAppContext) ((HandlerCollection) server.getHandler()).getHandlers()[0];
	}

	@Test
	public void contextRootRedirectsToStartPageInBrowserLocale() throws Exception {
		// Accept-Language fr-FR must come back as locale=fr_FR in the redirect, with the hyphen
		// turned into an underscore.
		HttpURLConnection con = WebServerFixtures.get("http://127.0.0.1:" + port + "/arraymgt/", "fr-FR,fr;q=0.8");
		assertEquals(302, con.getResponseCode());
		assertTrue(con.getHeaderField("Location"), con.getHeaderField("Location").endsWith("/arraymgt/arraymgr.html?locale=fr_FR"));
	}

	@Test
	public void httpsUsesSelfSignedKeystoreMadeInWorkingDir() throws Exception {
		// The server made this keystore in the working dir at start, with its key under alias
		// jetty; the client trusts exactly that keystore.
		KeyStore ks = WebServerFixtures.load(new File(work, "keystore"));
		assertTrue(ks.isKeyEntry("jetty"));
		HttpsURLConnection con = WebServerFixtures.getHttps("https://127.0.0.1:" + sslport + "/arraymgt/", ks, null);
		con.connect();
		assertEquals(ks.getCertificate("jetty"), con.getServerCertificates()[0]);
		assertEquals(302, con.getResponseCode());
	}

	/** JMX restartSslConnectors reloads the key store and applies the client-auth setting. */
	@Test
	public void restartSslConnectorsReloadsStoresAndClientAuth() throws Exception {
		File keystore = new File(work, "keystore");
		SelfSignedGenerator gen = new SelfSignedGenerator();
		KeyStore fresh = KeyStore.getInstance("JKS");
		fresh.load(null, null);
		gen.setKeyStore(fresh);
		gen.setCommonName("reloaded");
		// A new self-signed key under the same alias jetty, written over the working dir's
		// keystore, so a reload can be told apart by its certificate.
		gen.doGenKeyPair("jetty", "RSA", 2048, null, "changeit", 30);
		WebServerFixtures.store(fresh, keystore);
		ObjectName name = new ObjectName("com.dalritra.webserver:type=WebServer");
		String url = "https://127.0.0.1:" + sslport + "/arraymgt/";
		try {
			// Only the config changes here; restartSslConnectors is what makes the connectors pick
			// the change up.
			config.setClientAuthl(WSConfig.ClientAuth.required);
			ManagementFactory.getPlatformMBeanServer().invoke(name, "restartSslConnectors", null, null);
			HttpsURLConnection con = WebServerFixtures.getHttps(url, fresh, fresh);
			con.connect();
			assertEquals(fresh.getCertificate("jetty"), con.getServerCertificates()[0]);
			assertEquals(302, con.getResponseCode());
			try {
				// With client auth required and no client key, the handshake fails and
				// HttpsURLConnection throws an IOException, which is the expected result.
				WebServerFixtures.getHttps(url, fresh, null).getResponseCode();
				fail("no client certificate, but required");
			} catch (IOException expected) {
			}

			config.setClientAuthl(WSConfig.ClientAuth.request);
			ManagementFactory.getPlatformMBeanServer().invoke(name, "restartSslConnectors", null, null);
			// request makes the certificate optional, so the same keyless call now succeeds.
			assertEquals(302, WebServerFixtures.getHttps(url, fresh, null).getResponseCode());
		} finally {
			// Restores only the config: the connectors keep request until the next
			// restartSslConnectors.
			config.setClientAuthl(WSConfig.ClientAuth.none);
		}
	}

	@Test
	public void envEntriesAreInTheAppsJndi() throws Exception {
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		// java:comp/env resolves against the context class loader, so the web app's loader is set
		// for the lookups and restored after.
		Thread.currentThread().setContextClassLoader(webApp().getClassLoader());
		try {
			InitialContext ctx = new InitialContext();
			// The HTTP port is bound as a string.
			assertEquals("" + port, ctx.lookup("java:comp/env/httpport"));
			assertEquals("Home,Docs", ctx.lookup("java:comp/env/uctablabels"));
			// The empty uctaburls element leaves no entry in the config's map.
			assertNull(config.getEnvEntries().get("uctaburls"));
			assertEquals(work.getAbsolutePath(), ctx.lookup("java:comp/env/dataDirectory"));
			// The very Logger instance, not a copy or a name.
			assertEquals(Logger.getLogger("system"), ctx.lookup("java:comp/env/systemLog"));
		} finally {
			Thread.currentThread().setContextClassLoader(old);
		}
	}

	@Test
	public void usersPropertiesGivesAppsALoginService() throws Exception {
		LoginService service = webApp().getSecurityHandler().getLoginService();
		assertNotNull(service.login("jane", "secret"));
		assertTrue(service.login("jane", "secret").isUserInRole("admin", null));
	}

	/** Each start drops the tables and runs schemea.sql again. */
	@Test
	public void databaseIsRebuiltFromSchemaAtStart() throws Exception {
		String db = new File(work, "db/coredb").getAbsolutePath();
		Connection con = DriverManager.getConnection("jdbc:derby:" + db);
		PreparedStatement ins = con.prepareStatement("insert into storage_arrays_metadata values (?, ?, ?)");
		ins.setString(1, "a1");
		ins.setString(2, "site");
		ins.setString(3, "lab");
		ins.execute();
		// A new ConnectionFactory on the same database with true must drop the row inserted above
		// and leave the core version at 1.
		new ConnectionFactory(db, true, null);
		ResultSet rs = con.createStatement().executeQuery("select count(*) from storage_arrays_metadata");
		rs.next();
		assertEquals(0, rs.getInt(1));
		rs = con.createStatement().executeQuery("select version from VERSION where version_key='core'");
		assertTrue(rs.next());
		assertEquals(1, rs.getInt(1));
		con.close();
	}

	/** com.soltevo.aa.loglevel.audit=WARNING was set before the start. */
	@Test
	public void logFilesHonourLevelProperties() throws Exception {
		Logger audit = Logger.getLogger("audit");
		audit.info("audit info line");
		audit.warning("audit warning line");
		// Handlers may buffer, so they are flushed before the file is read.
		for (Handler h : audit.getHandlers()) {
			h.flush();
		}
		String text = WebServerFixtures.read(new File(work, "logs/audit.log.0"));
		assertTrue(text.contains("WARNING: audit warning line"));
		assertFalse(text.contains("audit info line"));
		// The start line lists the HTTP port, then the SSL port.
		assertTrue(WebServerFixtures.read(new File(work, "logs/webserver.log.0")).contains("Web server started on ports: " + port + ", " + sslport));
	}
}
