/*
 * Keeps java.util.logging handlers open past the JVM's own logging shutdown by making reset a
 * no-op. Handlers are cleared and closed only through realReset, so the web server alone decides
 * when its log files stop taking records.
 */
package com.dalritra.aa.webserver;

import java.util.logging.LogManager;

/**
 * Log manager installed with -Djava.util.logging.manager=com.dalritra.aa.webserver.WebServerLogManager.
 * The JVM's own log manager shutdown hook calls reset(), which would close every handler while
 * WebServer.doShutdown (another shutdown hook) still logs. Here reset() does nothing, and the web
 * server resets through realReset() when it sets up its loggers and at the end of doShutdown.
 */
public class WebServerLogManager extends LogManager {

	public WebServerLogManager() {
		super();
	}

	/**
	 * Does nothing, so the handlers stay open until the web server calls realReset.
	 */
	@Override
	public void reset() {
	}

	/**
	 * The reset of java.util.logging.LogManager: removes and closes all handlers and sets the
	 * levels back.
	 */
	public void realReset() {
		super.reset();
	}
}
