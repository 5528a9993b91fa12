/*
 * Test helpers shared by the server tests. They pick free ports, find or build the web app to
 * deploy, and write a config file that points at it. They also load and store JKS stores under the
 * one password changeit, and open HTTP and HTTPS connections that leave redirects for the caller
 * to inspect.
 */
package com.dalritra.aa.webserver.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.tools.ToolProvider;

/** Shared by the web server tests: free ports, the web app to deploy, config files, requests. */
class WebServerFixtures {

	static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed before the number is
		// returned, so another process may take that port before the server binds it.
		ServerSocket s = new ServerSocket(0);
		try {
			return s.getLocalPort();
		} finally {
			s.close();
		}
	}

	/**
	 * The web app the build makes (../003_com/target/arraymgt), or, when it is not built, an
	 * exploded app in tmp holding the project's DisptachServlet compiled from 003_com's source and
	 * a web.xml that maps it to the context root.
	 */
	static File webApp(File tmp) throws IOException {
		// Resolved against the working directory, which must be the 004_webserver module dir for
		// this path to reach 003_com.
		File built = new File("../003_com/target/arraymgt");
		// The compiled servlet class, not the directory alone, marks the app as built.
		if (new File(built, "WEB-INF/classes/com/dalritra/aa/arraymgt/server/DisptachServlet.class").exists()) {
			return built.getCanonicalFile();
		}
		File app = new File(tmp, "arraymgt");
		File classes = new File(app, "WEB-INF/classes");
		classes.mkdirs();
		String src = "../003_com/src/main/java/com/dalritra/aa/arraymgt/server/DisptachServlet.java";
		// Compiles with the test's own class path; getSystemJavaCompiler returns null on a runtime
		// without a compiler, and a non-zero result means the compile failed.
		int rc = ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", classes.getPath(), "-cp",
				System.getProperty("java.class.path"), src);
		if (rc != 0) {
			throw new IOException("cannot compile " + src);
		}
		// welcomeServlets true lets Jetty serve the welcome file index.html through the servlet
		// mapped at /index.html, so a GET of the context root reaches the servlet.
		write(new File(app, "WEB-INF/web.xml"), "<web-app xmlns=\"http://java.sun.com/xml/ns/javaee\" version=\"3.0\" metadata-complete=\"true\">"
				+ "<context-param><param-name>org.eclipse.jetty.servlet.Default.welcomeServlets</param-name><param-value>true</param-value></context-param>"
				+ "<servlet><servlet-name>d</servlet-name><servlet-class>com.dalritra.aa.arraymgt.server.DisptachServlet</servlet-class></servlet>"
				+ "<servlet-mapping><servlet-name>d</servlet-name><url-pattern>/index.html</url-pattern></servlet-mapping>"
				+ "<welcome-file-list><welcome-file>index.html</welcome-file></welcome-file-list></web-app>");
		return app;
	}

	static void write(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** A config file as the README describes it. */
	static File writeConfig(File dir, int port, int sslport, String clientAuth, boolean sslConnector, File workingDir, File webApp,
			String envEntries) throws IOException {
		File f = new File(dir, "webserver.xml");
		// The keystore element has the password but no path; clientauth takes none, request or
		// required as the callers use it.
		write(f, "<?xml version=\"1.0\"?><config version=\"1\">" + "<port>" + port + "</port>" + "<sslport clientauth=\"" + clientAuth + "\">"
				+ sslport + "</sslport>" + "<sslconnector>" + sslConnector + "</sslconnector>" + "<keystore password=\"changeit\"></keystore>"
				+ "<workingdir>" + workingDir.getAbsolutePath() + "</workingdir>" + "<warfiles><warfile>" + webApp.getAbsolutePath()
				+ "</warfile></warfiles>" + "<env-entries>" + envEntries + "</env-entries></config>");
		return f;
	}

	static KeyStore load(File keystore) throws Exception {
		KeyStore ks = KeyStore.getInstance("JKS");
		InputStream in = new FileInputStream(keystore);
		try {
			ks.load(in, "changeit".toCharArray());
		} finally {
			in.close();
		}
		return ks;
	}

	static void store(KeyStore ks, File keystore) throws Exception {
		FileOutputStream out = new FileOutputStream(keystore);
		try {
			ks.store(out, "changeit".toCharArray());
		} finally {
			out.close();
		}
	}

	/** GET without following redirects. */
	static HttpURLConnection get(String url, String acceptLanguage) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so callers see the 302 and its Location header; the
		// connection opens on the first call that needs the response.
		con.setInstanceFollowRedirects(false);
		if (acceptLanguage != null) {
			con.setRequestProperty("Accept-Language", acceptLanguage);
		}
		return con;
	}

	/**
	 * GET over HTTPS that trusts the certificates of trusted and, when clientKeys is not null,
	 * presents its key. A fresh SSL context each time, so no connection or session is reused.
	 */
	static HttpsURLConnection getHttps(String url, KeyStore trusted, KeyStore clientKeys) throws Exception {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(trusted);
		KeyManagerFactory kmf = null;
		if (clientKeys != null) {
			kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(clientKeys, "changeit".toCharArray());
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Without client keys the key managers are null, so the client presents no certificate.
		ctx.init(kmf == null ? null : kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// The plain GET helper supplies the redirect setting; the cast holds only for https URLs.
		HttpsURLConnection con = (HttpsURLConnection) get(url, null);
		con.setSSLSocketFactory(ctx.getSocketFactory());
		// The self-signed certificate names the host's first non-loopback address, not 127.0.0.1.
		con.setHostnameVerifier((host, session) -> true);
		return con;
	}
}
