/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), which is not served here:
 * the result of an asynchronous operation, finished through a TaskCompletionSource. Listeners run
 * on the main thread once the task has finished (at once if it already has); a listener bound to
 * an activity is dropped when that activity is finishing or destroyed by then.
 */
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    public boolean isSuccessful() {
        synchronized (pending) {
            return complete && exception == null;
        }
    }

    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        whenComplete(activity, new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
        return this;
    }

    public Task<TResult> addOnFailureListener(final Activity activity, final OnFailureListener listener) {
        whenComplete(activity, new Runnable() {
            @Override
            public void run() {
                if (exception != null) {
                    listener.onFailure(exception);
                }
            }
        });
        return this;
    }

    void finish(TResult result, Exception exception) {
        List<Runnable> toRun;
        synchronized (pending) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            complete = true;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable runnable : toRun) {
            post(runnable);
        }
    }

    private void whenComplete(final Activity activity, final Runnable action) {
        Runnable bound = new Runnable() {
            @Override
            public void run() {
                if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
                    return;
                }
                action.run();
            }
        };
        synchronized (pending) {
            if (!complete) {
                pending.add(bound);
                return;
            }
        }
        post(bound);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
