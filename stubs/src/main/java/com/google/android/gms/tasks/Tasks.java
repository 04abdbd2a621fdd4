// Stand-in for Play Services' Tasks: makes tasks that are already complete.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> forResult(T value) {
        Task<T> t = new Task<>();
        t.complete(value, null);
        return t;
    }

    public static <T> Task<T> forException(Exception error) {
        Task<T> t = new Task<>();
        t.complete(null, error);
        return t;
    }
}
