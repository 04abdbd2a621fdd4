// Stand-in for Play Services' Task: a result (or an exception) that listeners receive on the main
// thread, one Handler post per listener, also when the listener is added after completion.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private boolean done;
    private TResult outcome;
    private Exception failure;
    private final List<Runnable> waiting = new ArrayList<>();

    /** Completes the task once, with a value or (when error is not null) a failure. */
    protected final void complete(TResult value, Exception error) {
        List<Runnable> toPost;
        synchronized (this) {
            if (done) throw new IllegalStateException("Task is already complete");
            done = true;
            outcome = value;
            failure = error;
            toPost = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable r : toPost) post(r);
    }

    public synchronized boolean isSuccessful() {
        return done && failure == null;
    }

    public synchronized Exception getException() {
        return failure;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        whenDone(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        whenDone(() -> { if (failure == null) listener.onSuccess(outcome); });
        return this;
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        whenDone(() -> { if (failure != null) listener.onFailure(failure); });
        return this;
    }

    private void whenDone(Runnable r) {
        synchronized (this) {
            if (!done) {
                waiting.add(r);
                return;
            }
        }
        post(r);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
