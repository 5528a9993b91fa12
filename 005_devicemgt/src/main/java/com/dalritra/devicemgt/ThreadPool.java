/*
 * Holds one static scheduled executor for the whole library and exposes it only through execute
 * and schedule, so all immediate and delayed background work shares the same threads.
 */
package com.dalritra.devicemgt;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The library's shared background threads (daemon threads, so they never keep the JVM alive).
 */
public class ThreadPool {

	/**
	 * Core thread count; a scheduled pool keeps this many threads and queues further tasks rather
	 * than adding threads.
	 */
	private static final int POOL_SIZE = 8;

	private static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(POOL_SIZE,
			new ThreadFactory() {
				// Atomic because the pool may create threads from several callers at once; the
				// names run devicemgt-pool-1, devicemgt-pool-2 and so on.
				private final AtomicInteger count = new AtomicInteger();

				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "devicemgt-pool-" + count.incrementAndGet());
					// Nothing shuts the pool down, so daemon status is what lets the JVM exit
					// while these threads idle.
					t.setDaemon(true);
					return t;
				}
			});

	/**
	 * No instances; all access is static.
	 */
	private ThreadPool() {
	}

	/**
	 * Runs the task as soon as a thread is free.
	 */
	public static void execute(Runnable task) {
		executor.execute(task);
	}

	/**
	 * Runs the task once, delaySeconds seconds from now.
	 */
	public static void schedule(Runnable task, int delaySeconds) {
		// A delay of zero or less runs the task as soon as a thread is free.
		executor.schedule(task, delaySeconds, TimeUnit.SECONDS);
	}
}
