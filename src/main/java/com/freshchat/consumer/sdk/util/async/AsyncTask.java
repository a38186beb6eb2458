/*
 * Runs a subclass's doInBackground on a background executor and delivers its result to
 * onPostExecute or onCancelled through one shared static Handler. executeOnExecutor checks and
 * advances the task's Status, stores the parameters on the worker callable and submits the
 * wrapping future. When the future completes, a result message goes to the handler, which calls
 * finish. The executors and the handler are shared by all tasks, while each instance owns its
 * status, flags, worker and future, so an instance runs at most once.
 */
package com.freshchat.consumer.sdk.util.async;

import android.os.Handler;
import android.os.Message;

import com.freshchat.consumer.sdk.util.PlatformUtil;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTask<Params, Progress, Result> {
    /**
     * Five core threads stay alive. Once the ten-slot queue is full, extra threads are created up
     * to 128, and those beyond the core exit after KEEP_ALIVE idle seconds.
     */
    private static final int MAXIMUM_POOL_SIZE = 128;
    private static final int CORE_POOL_SIZE = 5;
    private static final int MESSAGE_POST_RESULT = 1;
    private static final int MESSAGE_POST_PROGRESS = 2;
    private static final int KEEP_ALIVE = 1;
    private static final ThreadFactory threadFactory = new AsyncTaskThreadFactory();
    /**
     * With 128 threads busy and this queue full, DiscardOldestPolicy removes the oldest queued
     * runnable to admit the new one, so that older runnable never runs.
     */
    private static final BlockingQueue<Runnable> poolWorkQueue = new LinkedBlockingQueue<>(10);

    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE,
            TimeUnit.SECONDS, poolWorkQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * An {@link Executor} that executes tasks one at a time in serial
     * order.  This serialization is global to a particular process.
     */
    public static final Executor serialExecutor =
            PlatformUtil.useSerialExecutor() ? new SerialExecutor() : Executors.newSingleThreadExecutor(threadFactory);
    /**
     * An {@link Executor} that can be used to execute tasks in parallel.
     */
    public static final Executor fixedThreadPool = Executors.newFixedThreadPool(2, threadFactory);
    private static final InternalHandler handler = new InternalHandler();
    /**
     * Used by execute2. It starts as serialExecutor, so tasks started that way run one at a time
     * unless this is reassigned.
     */
    private static volatile Executor defaultExecutor = serialExecutor;

    /**
     * Set to RUNNING in executeOnExecutor and to FINISHED in finish, and never set back to
     * PENDING.
     */
    private volatile Status status = Status.PENDING;

    private final AtomicBoolean cancelled = new AtomicBoolean();
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final WorkerRunnable<Params, Result> worker =
            new AsyncTaskWorker<Params, Result>(this);

    private final FutureTask<Result> future = new AsyncTaskFuture(this, worker);

    /**
     * Posts only while taskInvoked is still false. AsyncTaskFuture calls this from done(), so once
     * the flag is set no result message is sent from here.
     */
    void postResultIfNotInvoked(Result result) {
        final boolean wasTaskInvoked = taskInvoked.get();
        if (!wasTaskInvoked) {
            postResult(result);
        }
    }

    protected abstract Result doInBackground(Params... params);

    @SuppressWarnings("WeakerAccess")
    protected void onPreExecute() {
    }

    protected abstract void onPostExecute(Result result);

    @SuppressWarnings("WeakerAccess")
    protected void onProgressUpdate(Progress... values) {
    }

    public enum Status {
        /**
         * Indicates that the task has not been executed yet.
         */
        PENDING,
        /**
         * Indicates that the task is running.
         */
        RUNNING,
        /**
         * Indicates that {@link #onPostExecute} has finished.
         */
        FINISHED,
    }

    /**
     * Wraps the single result in a one-element AsyncTaskResult and sends it to the handler, whose
     * thread then runs finish. The result is returned unchanged.
     */
    final Result postResult(Result result) {
        @SuppressWarnings("unchecked") final Message message = handler.obtainMessage(MESSAGE_POST_RESULT,
                new AsyncTaskResult<>(this, result));
        message.sendToTarget();
        return result;
    }

    /**
     * Runs on the handler's thread. It picks onCancelled when the cancelled flag is set and
     * onPostExecute otherwise, and marks FINISHED only after the callback returns, so status still
     * reads RUNNING inside either callback.
     */
    private void finish(Result result) {
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
        status = Status.FINISHED;
    }

    /**
     * The default only forwards to onAfterCancel, so an override that does not call super skips
     * that hook.
     */
    protected void onCancelled(Result result) {
        onAfterCancel();
    }

    @SuppressWarnings("WeakerAccess")
    protected void onAfterCancel() {}

    public final boolean isCancelled() {
        return cancelled.get();
    }

    @SuppressWarnings("UnusedReturnValue")
    public final AsyncTask<Params, Progress, Result> execute2(Params... params) {
        return executeOnExecutor(defaultExecutor, params);
    }

    /**
     * Status must be PENDING; any second call throws IllegalStateException, whether the first run
     * is still going or done.
     */
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task:"
                            + " the task has already been executed "
                            + "(a task can be executed only once)");
                default:
                    break;
            }
        }
        // Set before onPreExecute and submission, so a repeated call made from inside onPreExecute
        // already sees RUNNING and throws.
        status = Status.RUNNING;
        onPreExecute();
        // Must happen before exec.execute, because the executor may start the worker on another
        // thread at once.
        worker.params = params;
        exec.execute(future);
        return this;
    }

    /**
     * Handler
     */
    private static class InternalHandler extends Handler {

        @Override
        @SuppressWarnings({"unchecked", "RedundantCast"})
        public void handleMessage(Message msg) {
            AsyncTaskResult<?> result = (AsyncTaskResult<?>) msg.obj;
            switch (msg.what) {
                case MESSAGE_POST_RESULT:
                    // There is only one result
                    result.task.finish(result.data[0]);
                    break;
                // Progress passes the whole varargs array, while a result takes only element zero.
                case MESSAGE_POST_PROGRESS:
                    result.task.onProgressUpdate(result.data);
                    break;
            }
        }
    }

    /**
     * Executor that runs queued tasks one after another on the thread pool executor
     */
    private static class SerialExecutor implements Executor {

        final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        Runnable active;

        /**
         * Queues a SerialRunnable bound to this executor and starts scheduling only when nothing
         * is active, so a call made while a task runs just waits in the deque.
         */
        public synchronized void execute(final Runnable r) {
            tasks.offer(new SerialRunnable(this, r));
            if (active == null) {
                scheduleNext();
            }
        }

        /**
         * Moves the next queued runnable into active and hands it to threadPoolExecutor. An empty
         * deque leaves active null, so the next execute call restarts the chain. Both methods lock
         * this executor, keeping tasks and active consistent.
         */
        protected synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null) {
                threadPoolExecutor.execute(active);
            }
        }

    }

    /**
     * Worker runnable
     */
    private static abstract class WorkerRunnable<Params, Result> implements Callable<Result> {
        Params[] params;
    }

    /**
     * AsyncTask result
     */
    private static class AsyncTaskResult<Data> {
        final AsyncTask task;
        final Data[] data;

        AsyncTaskResult(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }
}
