package com.dalritra.aa.webserver.server;

/**
 * Management interface of the web server.
 */
public interface WebServerMBean {

	/**
	 * Restarts the SSL connectors.
	 */
	public void restartSslConnectors();

	/**
	 * Adds a connector.
	 */
	public void addConnector();
}
