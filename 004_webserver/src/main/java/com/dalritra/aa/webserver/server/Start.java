package com.dalritra.aa.webserver.server;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Starts the web server from a config file: java ... com.dalritra.aa.webserver.server.Start
 * config/webserver.xml. Run it with
 * -Djava.util.logging.manager=com.dalritra.aa.webserver.WebServerLogManager so the log files
 * still get the shutdown messages. On SIGTERM the web server's shutdown hook stops Jetty and
 * Derby, and the hook added here also stops the connectors and the device manager.
 */
public class Start {

	public static void main(String[] args) throws Exception {
		WSConfig config = new WSConfig();
		InputStream in = new FileInputStream(args[0]);
		try {
			config.loadDataFromXmlStream(in);
		} finally {
			in.close();
		}
		WebServer.init(config);
		final WebServer webServer = WebServer.getInstance();
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					webServer.stop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}));
		webServer.start();
		// The process serves until SIGTERM, whose hooks stop it.
		Thread.currentThread().join();
	}
}
