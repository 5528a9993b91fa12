/*
 * Runs a list of Runnable tasks in parallel on a fixed-size pool of daemon threads, while a
 * separate single-thread executor hands them out and waits for them all, so execute returns at
 * once. Tasks are added with addTask before execute; execute builds the pool right away and leaves
 * dispatching to the single executor. That executor sizes a CountDownLatch to the task list and
 * wraps each task in a BatchWorker that shares the latch. The cancelled flag, pool and latch are
 * shared between the dispatcher thread and callers of cancel and getProgress.
 */
package com.dalritra.aa.arraymgt.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Batch task mediator. It implements a two level thread pool architecture. The first level
 * is a single executor that dispatches the tasks and waits for them; the second level is a
 * fixed-size thread pool that runs the tasks.
 */
public class BatchTaskMediator {

    List<Runnable> tasks;
    ThreadPoolExecutor threadPool;
    ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
    /**
     * Used as both core and maximum pool size; the int constructor overrides it after the list
     * constructor has run.
     */
    int threadPoolSize = 12;
    /**
     * Stays null until the dispatcher thread starts, so a cancel before then skips the countdown.
     */
    CountDownLatch cdLatch;
    AtomicBoolean cancelled = new AtomicBoolean(false);
    String					jobId = UUID.randomUUID().toString();
    List<String>			messages = new ArrayList<String>();


    public BatchTaskMediator() {
        this(new ArrayList<Runnable>());
    }

    public BatchTaskMediator(int poolSize) {
        this(new ArrayList<Runnable>());
        this.threadPoolSize = poolSize;
    }

    public BatchTaskMediator(List<Runnable> tasks) {
        this.tasks = tasks;
    }

    public List<String> getMessages() {
    	return messages;
    }
    
    public void addTask(Runnable task) {
        this.tasks.add(task);
    }

    public void addMessage(String message) {
    	this.messages.add(message);
    }


    public void cancel() {
        cancelled.getAndSet(true);
        // Remove queued tasks and release the latch for each of them; running tasks finish or get interrupted.
        Collection<Runnable> cancelTaskList = new ArrayList<Runnable>();
        if (this.threadPool != null) {
            // Only tasks still waiting in the queue are drained; for example with pool size 4 and
            // 10 tasks, up to 6 are removed here and the latch is counted down 6 times, so await
            // no longer waits on them.
            this.threadPool.getQueue().drainTo(cancelTaskList);
            this.threadPool.shutdown();
        }

        if (cdLatch != null) {
            for (int i=0;i<cancelTaskList.size();i++) {
                 cdLatch.countDown();
            }

        }
    }

    public int getProgress() {
        if (this.threadPool == null || this.tasks == null || this.tasks.size() == 0) {
            return 0;
        }
        if (cancelled.get()) {
           // After a cancel the full task count is reported, so callers see the batch as finished.
           return this.tasks.size();
        }
        // The pool's completed count is approximate, and it is cast from long to int.
        return (int)this.threadPool.getCompletedTaskCount();
    }

    public void execute() {
        final AtomicInteger nextThreadId = new AtomicInteger();
        ThreadFactory factory = new ThreadFactory() {
            public Thread newThread (Runnable r) {
                Thread storageBatchThread = new Thread (r, jobId + " Execute Thread " + nextThreadId.incrementAndGet());
                storageBatchThread.setDaemon(true);
                return  storageBatchThread;
            }
        };
        threadPool = new ThreadPoolExecutor(this.threadPoolSize,
                this.threadPoolSize, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory);

        Runnable executeTask = new Runnable() {
            public void run() {
                // Cancel may run before this dispatcher starts; this check stops any task from
                // being queued.
                if (cancelled.get()) return;    // Cancelled already. Hasn't executed yet.

                cdLatch = new CountDownLatch(tasks.size());
                // Dispatch the tasks for immediate execution.
                for (Runnable aTask : tasks) {
                    threadPool.execute(new BatchWorker(aTask, cdLatch));
                }
                try {
                    cdLatch.await();
                } catch (InterruptedException e) {
                    // Interrupted thread. Cancel
                    System.out.println("Exception waiting for task to finish " + e.getMessage());
                    return;
                } finally {
                    // Terminate
                    if (threadPool != null && threadPool.isShutdown() == false) {
                        threadPool.shutdown();
                    }
                }
            }
        };
        singleExecutor.execute(executeTask);
    }

    public String getJobId() {
        return jobId;
    }
}
