/*
 * Stand-in for Google Play services' TaskCompletionSource (com.google.android.gms.tasks), which is
 * not served here: the producer side of a Task, which finishes it with a result or an exception.
 */
package com.google.android.gms.tasks;

public class TaskCompletionSource<TResult> {
    private final Task<TResult> task = new Task<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.finish(result, null);
    }

    public void setException(Exception exception) {
        task.finish(null, exception);
    }
}
