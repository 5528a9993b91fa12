/*
 * Probes every address of an IPv4 range for a listening port with non-blocking connects
 * multiplexed on one Selector. Each pending connect carries a Probe holding its address and
 * deadline. run() keeps up to MAX_PARALLEL connects open, reports those that finish, and cancels
 * those past their deadline; it ends when nothing is pending and no address is left. The running
 * and closed flags, guarded by lock, decide which thread closes the selector: close() only wakes a
 * running scan, and run() closes the selector on its way out. Found addresses go into a list read
 * through getAddresses.
 */
package com.dalritra.discovery;

import java.io.Closeable;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the addresses of a range that accept TCP connections on the array management port 2463.
 * run() connects to the addresses, up to MAX_PARALLEL at a time without blocking, and waits at most
 * CONNECT_TIMEOUT_MS for each. setRange(null) stops it from starting further connects, close() ends
 * a running scan from another thread.
 */
public class DiscoveryPortScanner implements Runnable, Closeable {

	/** The array management port. */
	public static final int PORT = 2463;

	static final int MAX_PARALLEL = 256;

	static final long CONNECT_TIMEOUT_MS = 1000;

	/**
	 * Volatile, so a setRange from another thread is seen by the scan loop on its next pass.
	 */
	private volatile InetV4AddrRangeIterator range;

	private final Selector selector;

	private final List<String> addresses = new ArrayList<String>();

	/**
	 * Guards running and closed; close() and the end of run() both decide under it who closes the
	 * selector.
	 */
	private final Object lock = new Object();
	private boolean running = false;
	private boolean closed = false;

	public DiscoveryPortScanner(InetV4AddrRangeIterator range) throws IOException {
		this.range = range;
		this.selector = Selector.open();
	}

	/**
	 * Scans the range; returns when every address has answered or timed out, or when closed.
	 */
	@Override
	public void run() {
		// After close() run does nothing. Setting running makes a later close() only wake the
		// selector, so the selector is not closed under the scan.
		synchronized (lock) {
			if (closed) {
				return;
			}
			running = true;
		}
		try {
			scan();
		} catch (IOException ex) {
			// the selector failed or was closed: the scan ends with what it found
		} finally {
			// Releases the channels still pending when the loop ended early, after a close or an
			// IOException.
			for (SelectionKey key : selector.keys()) {
				closeQuietly(key.channel());
			}
			synchronized (lock) {
				running = false;
				// A close() during the scan only woke the selector, so it is closed here. Without
				// a close, the selector stays open until close() is called.
				if (closed) {
					closeQuietly(selector);
				}
			}
		}
	}

	private void scan() throws IOException {
		int pending = 0;
		while (!isClosed()) {
			InetV4AddrRangeIterator r;
			// The range is read again on each pass. A null range starts no further connects, but
			// probes already pending still run to their answer or timeout.
			while (pending < MAX_PARALLEL && (r = range) != null && r.hasNext() && !isClosed()) {
				Inet4Address addr = r.next();
				SocketChannel ch = SocketChannel.open();
				try {
					ch.configureBlocking(false);
					// A connect can finish at once, e.g. on loopback. The address is then recorded
					// without registering the channel.
					if (ch.connect(new InetSocketAddress(addr, PORT))) {
						found(addr);
						ch.close();
					} else {
						ch.register(selector, SelectionKey.OP_CONNECT,
							new Probe(addr, System.currentTimeMillis() + CONNECT_TIMEOUT_MS));
						pending++;
					}
				} catch (IOException ex) {
					// e.g. no route to the address
					ch.close();
				}
			}
			// Nothing outstanding and no address left (or none started), so the scan is complete.
			if (pending == 0) {
				break;
			}
			// The 100 ms bound lets deadlines be checked and a wakeup from close() be seen even
			// when no connect finishes.
			selector.select(100);
			Iterator<SelectionKey> it = selector.selectedKeys().iterator();
			while (it.hasNext()) {
				SelectionKey key = it.next();
				// Removed by hand; otherwise the key would stay in the selected set for the next
				// round.
				it.remove();
				SocketChannel ch = (SocketChannel) key.channel();
				try {
					if (ch.finishConnect()) {
						found(((Probe) key.attachment()).address);
					}
				} catch (IOException ex) {
					// refused
				}
				key.cancel();
				ch.close();
				pending--;
			}
			long now = System.currentTimeMillis();
			for (SelectionKey key : selector.keys()) {
				// isValid skips keys cancelled above, which stay in keys() until the next select.
				// Example: a probe registered at 5000 ms has deadline 6000 and is dropped on the
				// first check at 6001 or later.
				if (key.isValid() && ((Probe) key.attachment()).deadline < now) {
					key.cancel();
					key.channel().close();
					pending--;
				}
			}
		}
	}

	private boolean isClosed() {
		synchronized (lock) {
			return closed;
		}
	}

	private void found(Inet4Address addr) {
		synchronized (addresses) {
			addresses.add(addr.getHostAddress());
		}
	}

	/**
	 * @return the addresses that accepted a connection, in the order they answered
	 */
	public List<String> getAddresses() {
		synchronized (addresses) {
			return new ArrayList<String>(addresses);
		}
	}

	/**
	 * Replaces the addresses still to scan; null scans no further address.
	 */
	public void setRange(InetV4AddrRangeIterator range) {
		this.range = range;
	}

	/**
	 * Ends a running scan and releases the scanner.
	 */
	@Override
	public void close() throws IOException {
		synchronized (lock) {
			closed = true;
			if (running) {
				selector.wakeup();
			} else {
				selector.close();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		try {
			c.close();
		} catch (IOException ex) {
			// nothing more to do with it
		}
	}

	private static class Probe {
		final Inet4Address address;
		final long deadline;

		Probe(Inet4Address address, long deadline) {
			this.address = address;
			this.deadline = deadline;
		}
	}
}
