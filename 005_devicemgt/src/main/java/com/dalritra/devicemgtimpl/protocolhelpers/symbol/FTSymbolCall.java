/*
 * Runs doWork against a connection from SymClientFactory, with at most one attempt per management
 * path. call binds ftclient, runs the work and, by outcome, hands the connection back with
 * release, drops it with failed (which also moves the factory to the next path), or rethrows. The
 * three public entry points differ only in whether an IOException during the work is retried and
 * which exception type reports total failure. ftclient is an instance field, so one instance must
 * not run two calls at once.
 */
package com.dalritra.devicemgtimpl.protocolhelpers.symbol;

import com.dalritra.devicemgt.exceptions.DataConnectionException;
import com.dalritra.devicemgt.exceptions.EnumeratedMsgTag;
import com.dalritra.devicemgt.exceptions.MsgInfo;
import com.dalritra.devicemgt.exceptions.SanModelException;
import com.dalritra.devicemgt.exceptions.UnableToConnectException;
import com.dalritra.devicemgt.text.SanModelExceptionFactory;

import devmgr.versioned.symbol.SYMbolAPIClientV1;

import java.io.IOException;

/**
 * A fault-tolerant call to an array. The subclass's doWork() talks to the array through
 * {@link #ftclient}, which is bound to the factory's open connection before each attempt. When
 * the connection fails the factory moves on to the next management path and, depending on the
 * kind of call, the work is tried again there.
 * 
 * @param <T> result of doWork()
 */
public abstract class FTSymbolCall<T> {

	/** The client doWork() uses; set before each attempt */
	protected SYMbolAPIClientV1 ftclient;

	private final SymClientFactory factory;

	public FTSymbolCall(SymClientFactory factory) {
		this.factory = factory;
	}

	/**
	 * The call itself, made with {@link #ftclient}. An IOException means the connection failed;
	 * a SanModelException is passed to the caller unchanged.
	 */
	public abstract T doWork() throws Exception;

	/**
	 * A call that only reads: it is repeated on the next path after a connection error, until
	 * every path was tried once.
	 */
	public T doReadCall() throws SanModelException {
		return call(true, DataConnectionException.class);
	}

	/**
	 * A call that may change the array: a failure while it runs is not repeated (the array may
	 * have done it), only a failure to connect moves on to the next path.
	 */
	public T doWriteCall() throws SanModelException {
		return call(false, DataConnectionException.class);
	}

	/**
	 * A call that checks the array is reachable: like a read, but when no path answers the
	 * error is an UnableToConnectException.
	 */
	public T doConnectionCall() throws SanModelException {
		return call(true, UnableToConnectException.class);
	}

	private T call(boolean repeatWork, Class<? extends SanModelException> errorType) throws SanModelException {
		IOException lastError = null;
		// The path count is read once; e.g. three paths allow at most three attempts, each
		// normally on a different path because failed advances the current one.
		int attempts = factory.getPathCount();
		for (int i = 0; i < attempts; i++) {
			SYMbolAPIClientV1 c;
			try {
				c = factory.getClient();
			} catch (IOException e) {
				// getClient already tried every path
				lastError = e;
				// A getClient failure ends the loop at once, since it has already gone through
				// every path.
				break;
			}
			try {
				ftclient = c;
				T ret = doWork();
				factory.release(c);
				return ret;
			} catch (IOException e) {
				lastError = e;
				factory.failed(c);
				// For writes, the first broken connection ends the loop, though failed has still
				// advanced the path.
				if (!repeatWork)
					break;
			} catch (SanModelException e) {
				// the array answered: the connection is fine
				factory.release(c);
				throw e;
			} catch (Exception e) {
				// Any other exception counts as an answer from the array: the connection goes back
				// for reuse and the error is wrapped as ApiError.
				factory.release(c);
				throw SanModelExceptionFactory.create(new MsgInfo(EnumeratedMsgTag.ApiError), e);
			} finally {
				// Clearing ftclient after every attempt keeps the finished work from holding a
				// connection that may now be handed to another call.
				ftclient = null;
			}
		}
		// The address named is that of the path current after the failures, not necessarily the
		// one that failed first.
		MsgInfo info = new MsgInfo(EnumeratedMsgTag.UnableToConnect, factory.getCurrentPath().getIPAddress());
		throw SanModelExceptionFactory.create(errorType, info, lastError);
	}
}
