/*
 * Part of the array simulator, a stand-in for the storage-array controller protocol (not the real
 * library), written from the project's callers.
 */
package devmgr.versioned.symbol.sim;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

/**
 * The simulator's wire format: each message is a 4-byte big-endian length followed by one
 * Java-serialized object, a {@link Request} from the client or a {@link Reply} from the array.
 */
public final class Wire
{
	/** TCP port of the controller protocol. */
	public static final int PORT = 2463;
	/** Largest message accepted, so a stray client cannot make the reader allocate gigabytes. */
	public static final int MAX_MESSAGE = 16 * 1024 * 1024;

	private Wire()
	{
	}

	/**
	 * One protocol call: operation name, arguments and the password the client holds.
	 */
	public static class Request implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public final String op;
		public final Object[] args;
		public final String password;

		public Request(String op, Object[] args, String password)
		{
			this.op = op;
			this.args = args;
			this.password = password;
		}
	}

	/**
	 * Answer to a call: the value, or an error text when the array could not answer.
	 */
	public static class Reply implements Serializable
	{
		private static final long serialVersionUID = 1L;
		public final Object value;
		public final String error;

		public Reply(Object value, String error)
		{
			this.value = value;
			this.error = error;
		}
	}

	/**
	 * @return length prefix and serialized object
	 */
	public static byte[] frame(Object message) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(0);
		ObjectOutputStream oos = new ObjectOutputStream(out);
		oos.writeObject(message);
		oos.close();
		byte[] ret = bytes.toByteArray();
		int len = ret.length - 4;
		ret[0] = (byte) (len >>> 24);
		ret[1] = (byte) (len >>> 16);
		ret[2] = (byte) (len >>> 8);
		ret[3] = (byte) len;
		return ret;
	}

	/**
	 * @param body the bytes after the length prefix
	 */
	public static Object decode(byte[] body) throws IOException
	{
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(body));
		try
		{
			return in.readObject();
		} catch (ClassNotFoundException e)
		{
			throw new IOException("Unknown message class", e);
		}
	}

	public static void write(OutputStream out, Object message) throws IOException
	{
		out.write(frame(message));
		out.flush();
	}

	/**
	 * Reads one message; throws EOFException when the peer closed the connection.
	 */
	public static Object read(InputStream in) throws IOException
	{
		DataInputStream din = new DataInputStream(in);
		int len = din.readInt();
		if (len < 0 || len > MAX_MESSAGE)
		{
			throw new IOException("Bad message length " + len);
		}
		byte[] body = new byte[len];
		din.readFully(body);
		return decode(body);
	}
}
