/*
 * Jetty SSL connector that reads its context factory from a volatile field on every accepted
 * connection. Swapping the field changes the certificates and client-auth rules for the next
 * handshake only.
 */
package com.dalritra.aa.webserver.server;

import java.io.IOException;
import java.nio.channels.SocketChannel;

import javax.net.ssl.SSLEngine;

import org.eclipse.jetty.server.ssl.SslSelectChannelConnector;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * SSL connector whose context factory can be replaced while it runs, so that changed key and
 * trust stores (and client-auth settings) apply to new connections without a restart. Open
 * connections keep the engine they were created with. WebServer.restartSslConnectors passes a
 * started factory.
 */
public class ReloadableSslSelectChannelConnector extends SslSelectChannelConnector {

	/**
	 * Written by setSslContextFactory on one thread and read by the acceptor threads; volatile
	 * makes a swap visible to them without locking.
	 */
	private volatile SslContextFactory sslContextFactory;

	public ReloadableSslSelectChannelConnector(SslContextFactory sslContextFactory) {
		super(sslContextFactory);
		this.sslContextFactory = sslContextFactory;
	}

	/**
	 * Connections accepted from now on use the given factory.
	 */
	public void setSslContextFactory(SslContextFactory sslContextFactory) {
		this.sslContextFactory = sslContextFactory;
	}

	@Override
	public SslContextFactory getSslContextFactory() {
		return sslContextFactory;
	}

	/**
	 * Same as the superclass, but with the current factory instead of the one given at
	 * construction.
	 */
	@Override
	protected SSLEngine createSSLEngine(SocketChannel channel) throws IOException {
		// Read once so both branches use the same factory even if a swap happens during this call.
		SslContextFactory factory = sslContextFactory;
		SSLEngine engine;
		if (channel != null) {
			String peerHost = channel.socket().getInetAddress().getHostAddress();
			int peerPort = channel.socket().getPort();
			engine = factory.newSslEngine(peerHost, peerPort);
		} else {
			engine = factory.newSslEngine();
		}
		// Every engine made here takes the server side of the handshake.
		engine.setUseClientMode(false);
		return engine;
	}
}
