/*
 * Array simulator: a stand-in for storage arrays and their controller protocol (not the real
 * device or library), written from the project's callers.
 */
package devmgr.versioned.symbol.sim;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Simulates the storage arrays listed in a file (format: see stubs/arrays.sim). Each online array
 * listens at port 2463 of each of its controller addresses (127.0.0.x) and answers the calls of
 * the stand-in protocol client {@code SYMbolAPIClientV1} and the change-state poll; an offline
 * array does not listen, so connecting to it is refused. The file is read again whenever it
 * changes: any change of an array's lines raises that array's configuration generation.
 * <p>
 * Run: {@code java -cp <stubs classes> devmgr.versioned.symbol.sim.ArraySimulator <file>}
 */
public class ArraySimulator
{
	private static final Logger LOG = Logger.getLogger(ArraySimulator.class.getName());
	/** How often the file is checked for changes. */
	private static final long WATCH_MS = 1000;

	private final File file;
	private byte[] lastContent;
	private final Map<String, SimArray> arrays = new LinkedHashMap<String, SimArray>();
	/** Listening addresses, by address. */
	private final Map<String, Listener> listeners = new HashMap<String, Listener>();
	private volatile boolean running = true;
	private Thread watcher;

	private ArraySimulator(File file)
	{
		this.file = file;
	}

	public static void main(String[] args) throws Exception
	{
		if (args.length != 1)
		{
			System.err.println("usage: ArraySimulator <arrays file>");
			System.exit(2);
		}
		ArraySimulator sim = start(new File(args[0]));
		LOG.info("Simulating " + sim.arrays.keySet() + " from " + sim.file.getAbsolutePath());
		sim.watcher.join();
	}

	/**
	 * Reads the file, starts listening and watches the file for changes.
	 *
	 * @throws IOException when the file cannot be read
	 */
	public static ArraySimulator start(File file) throws IOException
	{
		final ArraySimulator sim = new ArraySimulator(file);
		sim.reload(Files.readAllBytes(file.toPath()));
		sim.watcher = new Thread("Array simulator file watch")
		{
			@Override
			public void run()
			{
				sim.watch();
			}
		};
		sim.watcher.start();
		return sim;
	}

	/**
	 * Stops watching the file, closes every listener and connection.
	 */
	public void stop()
	{
		running = false;
		watcher.interrupt();
		synchronized (this)
		{
			for (Listener l : listeners.values())
			{
				l.close();
			}
			listeners.clear();
		}
		try
		{
			watcher.join();
		} catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private void watch()
	{
		while (running)
		{
			try
			{
				Thread.sleep(WATCH_MS);
				reload();
			} catch (InterruptedException e)
			{
				return;
			} catch (Exception e)
			{
				// A half-written or broken file: keep the current state and try again next time.
				LOG.log(Level.WARNING, "Cannot read " + file, e);
			}
		}
	}

	/**
	 * Reads the file now and applies it when it changed, instead of waiting for the next check
	 * (the file is checked once a second).
	 */
	public synchronized void reload() throws IOException
	{
		byte[] content = Files.readAllBytes(file.toPath());
		if (!Arrays.equals(content, lastContent))
		{
			reload(content);
		}
	}

	private synchronized void reload(byte[] content) throws IOException
	{
		if (!running)
		{
			return;
		}
		lastContent = content;
		Properties p = new Properties();
		InputStream in = new ByteArrayInputStream(content);
		p.load(in);
		Set<String> ids = new HashSet<String>();
		for (String id : p.getProperty("arrays", "").split(","))
		{
			id = id.trim();
			if (id.isEmpty())
			{
				continue;
			}
			ids.add(id);
			SimArray a = arrays.get(id);
			if (a == null)
			{
				a = new SimArray(id);
			}
			try
			{
				if (a.update(p))
				{
					LOG.info("Array " + id + " (re)loaded");
				}
				arrays.put(id, a);
			} catch (RuntimeException e)
			{
				LOG.log(Level.WARNING, "Bad settings of array " + id + " in " + file, e);
			}
		}
		arrays.keySet().retainAll(ids);

		// Listen exactly at the addresses of the online arrays.
		Map<String, SimArray> wanted = new HashMap<String, SimArray>();
		for (SimArray a : arrays.values())
		{
			if (a.isOnline())
			{
				for (String address : a.getAddresses())
				{
					wanted.put(address, a);
				}
			}
		}
		for (Iterator<Map.Entry<String, Listener>> it = listeners.entrySet().iterator(); it.hasNext();)
		{
			Map.Entry<String, Listener> e = it.next();
			if (wanted.get(e.getKey()) != e.getValue().array)
			{
				e.getValue().close();
				it.remove();
			}
		}
		for (Map.Entry<String, SimArray> e : wanted.entrySet())
		{
			if (!listeners.containsKey(e.getKey()))
			{
				try
				{
					listeners.put(e.getKey(), new Listener(e.getKey(), e.getValue()));
				} catch (IOException ex)
				{
					LOG.log(Level.SEVERE, "Cannot listen at " + e.getKey() + ":" + Wire.PORT, ex);
				}
			}
		}
	}

	/**
	 * One controller address of an array: accepts connections and serves each on its own thread.
	 */
	private static class Listener
	{
		final SimArray array;
		private final ServerSocket server;
		private final Thread acceptor;
		private final Set<Socket> connections = Collections.synchronizedSet(new HashSet<Socket>());

		Listener(String address, SimArray array) throws IOException
		{
			this.array = array;
			server = new ServerSocket();
			server.setReuseAddress(true);
			server.bind(new InetSocketAddress(InetAddress.getByName(address), Wire.PORT));
			acceptor = new Thread("Array simulator " + address)
			{
				@Override
				public void run()
				{
					accept();
				}
			};
			acceptor.setDaemon(true);
			acceptor.start();
		}

		private void accept()
		{
			while (!server.isClosed())
			{
				try
				{
					final Socket s = server.accept();
					connections.add(s);
					Thread t = new Thread("Array simulator connection " + s.getRemoteSocketAddress())
					{
						@Override
						public void run()
						{
							serve(s);
						}
					};
					t.setDaemon(true);
					t.start();
				} catch (IOException e)
				{
					// closed
				}
			}
		}

		private void serve(Socket s)
		{
			try
			{
				s.setTcpNoDelay(true);
				InputStream in = new BufferedInputStream(s.getInputStream());
				OutputStream out = new BufferedOutputStream(s.getOutputStream());
				while (true)
				{
					Wire.Request r = (Wire.Request) Wire.read(in);
					Wire.Reply reply;
					try
					{
						reply = new Wire.Reply(array.answer(r), null);
					} catch (RuntimeException e)
					{
						reply = new Wire.Reply(null, e.toString());
					}
					Wire.write(out, reply);
				}
			} catch (EOFException e)
			{
				// client closed the connection
			} catch (Exception e)
			{
				LOG.log(Level.FINE, "Connection ended", e);
			} finally
			{
				connections.remove(s);
				try
				{
					s.close();
				} catch (IOException e)
				{
					// ignore
				}
			}
		}

		/**
		 * Stops listening and drops the open connections, like an array that goes away.
		 */
		void close()
		{
			try
			{
				server.close();
				// The port is free only once the thread blocked in accept() has seen the close.
				acceptor.join(1000);
			} catch (IOException e)
			{
				// ignore
			} catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			synchronized (connections)
			{
				for (Socket s : connections)
				{
					try
					{
						s.close();
					} catch (IOException e)
					{
						// ignore
					}
				}
			}
			array.wakeWaiters();
		}
	}
}
