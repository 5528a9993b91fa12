/*
 * Stand-in for the change-state polling transport of the storage-array controller protocol (not
 * the real library), written from the project's callers.
 */
package com.dalritra.net.jrpcx;

import devmgr.versioned.symbol.sim.Wire;

import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * A non-blocking TCP connection with a buffer for the message being sent and one for the message
 * being received (length-prefixed frames of the simulator's wire format).
 */
public class BufferedTCPChannel
{
	private final SocketChannel channel;
	private ByteBuffer outBuf;
	private final ByteBuffer lenBuf = ByteBuffer.allocate(4);
	private ByteBuffer inBuf;

	public BufferedTCPChannel(SocketChannel channel)
	{
		this.channel = channel;
	}

	public SocketChannel getChannel()
	{
		return channel;
	}

	/**
	 * Queues one framed message for sending.
	 */
	public void send(byte[] frame)
	{
		outBuf = ByteBuffer.wrap(frame);
	}

	/**
	 * Writes what the socket takes of the queued message.
	 *
	 * @return true when the whole message has been sent
	 */
	public boolean flush() throws IOException
	{
		if (outBuf != null)
		{
			channel.write(outBuf);
			if (outBuf.hasRemaining())
			{
				return false;
			}
			outBuf = null;
		}
		return true;
	}

	/**
	 * Reads what has arrived.
	 *
	 * @return the body of a complete message, or null while it is still incomplete
	 * @throws EOFException when the peer closed the connection
	 */
	public byte[] readMessage() throws IOException
	{
		if (inBuf == null)
		{
			if (channel.read(lenBuf) < 0)
			{
				throw new EOFException("Connection closed by the array");
			}
			if (lenBuf.hasRemaining())
			{
				return null;
			}
			lenBuf.flip();
			int len = lenBuf.getInt();
			lenBuf.clear();
			if (len < 0 || len > Wire.MAX_MESSAGE)
			{
				throw new IOException("Bad message length " + len);
			}
			inBuf = ByteBuffer.allocate(len);
		}
		if (channel.read(inBuf) < 0)
		{
			throw new EOFException("Connection closed by the array");
		}
		if (inBuf.hasRemaining())
		{
			return null;
		}
		byte[] ret = inBuf.array();
		inBuf = null;
		return ret;
	}

	public void close()
	{
		try
		{
			channel.close();
		} catch (IOException e)
		{
			// already unusable
		}
	}
}
