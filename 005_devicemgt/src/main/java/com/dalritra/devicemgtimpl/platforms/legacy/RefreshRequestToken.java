/*
 * A waiter calls waitFor and, on true, reads getError. The refresh side must call setError before
 * release, or the waiter may wake and find no error. A timed-out wait leaves the latch at one; a
 * later release still counts it down.
 */
package com.dalritra.devicemgtimpl.platforms.legacy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * One-shot latch: a caller queues it with a refresh request and waits until that refresh has
 * run; the refresh hands over its error, if any, before releasing it.
 */
public class RefreshRequestToken {

	/** Longest wait for a refresh, in seconds */
	static final long WAIT_SECONDS = 120;

	private final CountDownLatch latch = new CountDownLatch(1);
	private volatile Throwable error;

	public RefreshRequestToken() {
	}

	/**
	 * Blocks until release() or until WAIT_SECONDS passed.
	 * 
	 * @return false when the wait timed out
	 */
	public boolean waitFor() throws InterruptedException {
		return latch.await(WAIT_SECONDS, TimeUnit.SECONDS);
	}

	public void release() {
		latch.countDown();
	}

	public void setError(Throwable t) {
		this.error = t;
	}

	public Throwable getError() {
		return error;
	}
}
