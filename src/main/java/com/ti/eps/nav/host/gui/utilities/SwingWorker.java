/*
 * Runs a subclass's construct() in the background through a wrapped FutureTask. When that task
 * completes by returning, throwing or being cancelled, finished() is queued onto the AWT event
 * dispatch thread. start() hands the worker itself to its executor, the executor calls run(), and
 * run() drives the task. The Future methods report the task's result and cancellation state.
 * Unless a subclass passes another executor, work goes to a shared fixed pool of five threads.
 */
package com.ti.eps.nav.host.gui.utilities;

import java.awt.EventQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public abstract class SwingWorker<V> implements Future<V>, Runnable {
    /**
     * Thread count of the shared THREAD_POOL_EXECUTOR, which every worker built with the
     * no-argument constructor uses.
     */
    private static final int NUM_THREADS = 5;

    /**
     * Default Executor to run background tasks in. Creates a new Thread each time.
     */
    public static final Executor EXECUTOR = new Executor() {
        public void execute(Runnable r) {
            new Thread(r).start();
        }
    };

    /**
     * Another default Executor: a fixed thread pool.
     */
    public static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(NUM_THREADS);

    /**
     * Low-priority Executor that allocates a new Thread with minimum priority for each task.
     */
    public static final Executor LOW_PRIORITY_EXECUTOR = new Executor() {
        public void execute(Runnable r) {
            Thread t = new Thread(r);
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    };

    private Executor executor;
    private boolean started;

    public SwingWorker() {
        this(THREAD_POOL_EXECUTOR);
    }

    protected SwingWorker(Executor executor) {
        setExecutor(executor);
    }

    public synchronized void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public synchronized Executor getExecutor() {
        return this.executor;
    }

    /**
     * The instance lock makes repeated or concurrent calls submit this worker at most once.
     * Changing the executor after submission does not move the queued run.
     */
    public synchronized void start() {
        if (!started) {
            executor.execute(this);
            started = true;
        }
    }

    protected abstract V construct() throws Exception;

    /**
     * FutureTask calls done() on whichever thread completes the task, including a thread that
     * cancels it, so the UI callback is moved onto the event queue.
     */
    private final FutureTask<V> task = new FutureTask<V>(new Callable<V>() {
        public V call() throws Exception {
            return construct();
        }
    }) {
        @Override
        protected void done() {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    finished();
                }
            });
        }
    };

    /**
     * This is called on the event dispatch thread.
     * Override to do UI updates for the task completing.
     */
    protected void finished() {
    }

    /**
     * Calling run() directly instead of start() executes construct() on the calling thread.
     * FutureTask runs its callable at most once, so a second run does nothing.
     */
    public void run() {
        task.run();
    }

    public boolean cancel(boolean mayInterruptIfRunning) {
        return task.cancel(mayInterruptIfRunning);
    }

    public boolean isCancelled() {
        return task.isCancelled();
    }

    public boolean isDone() {
        return task.isDone();
    }

    /**
     * Blocks until construct() finishes and rethrows its exception wrapped in ExecutionException.
     * Called on the event dispatch thread, it stalls the UI until then.
     */
    public V get() throws InterruptedException, ExecutionException {
        return this.task.get();
    }

    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        return this.task.get(timeout, unit);
    }
}
