/*
 * Stand-in for the change-state polling transport of the storage-array controller protocol (not
 * the real library), written from the project's callers.
 */
package com.dalritra.net.jrpcx;

/**
 * Base of the pollers that keep one request outstanding on each of many TCP connections.
 */
public abstract class RPCClientTCPPoll
{
	/**
	 * Transaction of one polled address; carries the data the caller registered with it.
	 */
	public static class XID<T>
	{
		public T data;
	}
}
