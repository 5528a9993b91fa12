/*
 * Stand-in for the change-state polling transport of the storage-array controller protocol (not
 * the real library), written from the project's callers. It polls the array simulator
 * (devmgr.versioned.symbol.sim.ArraySimulator) over its TCP wire format.
 */
package com.dalritra.net.jrpcx;

import devmgr.versioned.symbol.ChangeQueryDescriptor;
import devmgr.versioned.symbol.ChangeState;
import devmgr.versioned.symbol.sim.Wire;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Polls the change state of many arrays from one thread. Each registered address gets its own
 * non-blocking connection that always has one change-state query outstanding: the query carries
 * the last state seen (the subclass's response object) and asks the array to wait until its state
 * differs from it, so a change is reported as soon as it happens and an unchanged array answers
 * once per wait period.
 * <p>
 * A reply is copied into {@link #getResponseObject} and handed to {@link #handleReply}, and the
 * next query is sent. A connection that fails calls {@link #error(BufferedTCPChannel,
 * InetSocketAddress, Exception, RPCClientTCPPoll.XID)}, one with no reply within the timeout
 * calls {@link #timeout}; either way the address is dropped and must be added again. Closing the
 * channel returned by {@link #addAddress} drops the address without a callback.
 */
public abstract class AbstractChangeStatePoll<T> extends RPCClientTCPPoll
{
	/** Longest time a select blocks, so timeouts are checked at least this often. */
	private static final int SELECT_MS = 1000;

	private final Selector selector;
	/** Addresses added since the loop last looked, handed over from other threads. */
	private final Queue<Poll> added = new ConcurrentLinkedQueue<Poll>();
	/** Addresses being polled; touched by the poll thread only. */
	private final List<Poll> polls = new ArrayList<Poll>();
	private volatile int timeout = 30000;

	private class Poll
	{
		final InetSocketAddress address;
		final BufferedTCPChannel channel;
		final RPCClientTCPPoll.XID<T> xid;
		/** When the outstanding connect or query was started. */
		long startedAt = System.currentTimeMillis();

		Poll(InetSocketAddress address, SocketChannel channel, RPCClientTCPPoll.XID<T> xid)
		{
			this.address = address;
			this.channel = new BufferedTCPChannel(channel);
			this.xid = xid;
		}
	}

	public AbstractChangeStatePoll() throws IOException
	{
		selector = Selector.open();
	}

	/**
	 * Starts polling an address.
	 *
	 * @param data handed back to the callbacks as xid.data
	 * @return the connection; closing it stops polling this address
	 */
	public SocketChannel addAddress(InetSocketAddress address, T data) throws IOException
	{
		SocketChannel channel = SocketChannel.open();
		try
		{
			channel.configureBlocking(false);
			channel.connect(address);
		} catch (IOException e)
		{
			channel.close();
			throw e;
		}
		RPCClientTCPPoll.XID<T> xid = new RPCClientTCPPoll.XID<T>();
		xid.data = data;
		added.add(new Poll(address, channel, xid));
		selector.wakeup();
		return channel;
	}

	/**
	 * @param millis longest wait for a reply before {@link #timeout} is called
	 */
	public void setTimeout(int millis)
	{
		timeout = millis;
	}

	/**
	 * The poll loop; runs until the thread is interrupted.
	 */
	public void run()
	{
		while (!Thread.currentThread().isInterrupted())
		{
			try
			{
				pollOnce();
			} catch (Exception e)
			{
				error(e);
			}
		}
	}

	private void pollOnce() throws IOException
	{
		Poll p;
		while ((p = added.poll()) != null)
		{
			try
			{
				SocketChannel ch = p.channel.getChannel();
				int ops = ch.isConnected() ? 0 : SelectionKey.OP_CONNECT;
				ch.register(selector, ops, p);
				polls.add(p);
				if (ch.isConnected())
				{
					sendQuery(p);
				}
			} catch (ClosedChannelException e)
			{
				// closed by its owner before the loop saw it
			} catch (IOException e)
			{
				fail(p, e);
			}
		}

		selector.select(SELECT_MS);
		Iterator<SelectionKey> keys = selector.selectedKeys().iterator();
		while (keys.hasNext())
		{
			SelectionKey key = keys.next();
			keys.remove();
			@SuppressWarnings("unchecked")
			Poll poll = (Poll) key.attachment();
			if (!key.isValid())
			{
				continue;
			}
			try
			{
				if (key.isConnectable() && poll.channel.getChannel().finishConnect())
				{
					sendQuery(poll);
				} else if (key.isWritable())
				{
					if (poll.channel.flush())
					{
						key.interestOps(SelectionKey.OP_READ);
					}
				} else if (key.isReadable())
				{
					byte[] body = poll.channel.readMessage();
					if (body != null)
					{
						reply(poll, body);
					}
				}
			} catch (IOException e)
			{
				fail(poll, e);
			}
		}

		long now = System.currentTimeMillis();
		for (Iterator<Poll> it = polls.iterator(); it.hasNext();)
		{
			Poll poll = it.next();
			if (!poll.channel.getChannel().isOpen())
			{
				it.remove();
			} else if (now - poll.startedAt > timeout)
			{
				it.remove();
				poll.channel.close();
				timeout(poll.channel, poll.address, poll.xid);
			}
		}
	}

	/**
	 * Sends the next change-state query: wait for a state other than the last one received.
	 */
	private void sendQuery(Poll poll) throws IOException
	{
		ChangeState last = getResponseObject(poll.address, poll.xid);
		ChangeState known = new ChangeState();
		synchronized (last)
		{
			known.setConfigGeneration(last.getConfigGeneration());
			known.setLastCriticalMelSeqNumber(last.getLastCriticalMelSeqNumber());
		}
		ChangeQueryDescriptor cqd = new ChangeQueryDescriptor();
		cqd.setLastKnown(known);
		// A third of the timeout, so an unchanged array answers well before the poll gives up.
		cqd.setMaxWait(Math.max(0, timeout / 3000));
		poll.channel.send(Wire.frame(new Wire.Request("getChangeState", new Object[] { cqd }, null)));
		poll.startedAt = System.currentTimeMillis();
		SelectionKey key = poll.channel.getChannel().keyFor(selector);
		key.interestOps(poll.channel.flush() ? SelectionKey.OP_READ : SelectionKey.OP_WRITE);
	}

	private void reply(Poll poll, byte[] body) throws IOException
	{
		Wire.Reply reply = (Wire.Reply) Wire.decode(body);
		if (reply.error != null)
		{
			throw new IOException(reply.error);
		}
		ChangeState state = (ChangeState) reply.value;
		ChangeState target = getResponseObject(poll.address, poll.xid);
		synchronized (target)
		{
			target.setConfigGeneration(state.getConfigGeneration());
			target.setLastCriticalMelSeqNumber(state.getLastCriticalMelSeqNumber());
		}
		handleReply(poll.address, target, poll.xid);
		if (poll.channel.getChannel().isOpen())
		{
			sendQuery(poll);
		}
	}

	private void fail(Poll poll, IOException e)
	{
		polls.remove(poll);
		boolean closedByOwner = !poll.channel.getChannel().isOpen();
		poll.channel.close();
		if (!closedByOwner)
		{
			error(poll.channel, poll.address, e, poll.xid);
		}
	}

	/**
	 * A change state arrived.
	 *
	 * @param state the response object, holding the new state
	 */
	protected abstract void handleReply(InetSocketAddress address, ChangeState state,
			RPCClientTCPPoll.XID<T> xid);

	/**
	 * @return the object replies for this address are copied into; its contents are also the last
	 *         known state the next query sends
	 */
	protected abstract ChangeState getResponseObject(InetSocketAddress address,
			RPCClientTCPPoll.XID<T> xid);

	/**
	 * No reply within the timeout; the address has been dropped.
	 */
	protected abstract void timeout(BufferedTCPChannel closedChannel, InetSocketAddress address,
			RPCClientTCPPoll.XID<T> xid);

	/**
	 * The connection failed; the address has been dropped.
	 */
	protected abstract void error(BufferedTCPChannel closedChannel, InetSocketAddress address,
			Exception e, RPCClientTCPPoll.XID<T> xid);

	/**
	 * An error not tied to one address.
	 */
	protected abstract void error(Exception e);
}
