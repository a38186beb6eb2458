/*
 * Routes the outcome of the worker callable back to its owning AsyncTask once the FutureTask
 * completes.
 */
package com.freshchat.consumer.sdk.util.async;

import com.freshchat.consumer.sdk.util.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class AsyncTaskFuture extends FutureTask {
    final AsyncTask asyncTask;

    @SuppressWarnings("unchecked")
    AsyncTaskFuture(AsyncTask asyncTask, Callable callable) {
        super(callable);
        this.asyncTask = asyncTask;
    }

    @Override
    protected void done() {
        // done() runs after any completion. A cancelled future makes get() throw
        // CancellationException, which lands in the last catch and posts a null result.
        try {
            asyncTask.postResultIfNotInvoked(get());
        } catch (InterruptedException e) {
            LogUtil.logError("AsyncTask", "", e);
        } catch (ExecutionException e) {
            // Means doInBackground threw. It is rethrown unchecked, carrying the original cause.
            throw new RuntimeException("An error occured while executing doInBackground()",
                    e.getCause());
        } catch (Exception e) {
            // Exception occured while getting value from callable
            asyncTask.postResultIfNotInvoked(null);
        }
    }
}
