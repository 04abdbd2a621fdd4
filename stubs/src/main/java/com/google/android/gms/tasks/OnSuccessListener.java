// Stand-in for Play Services' OnSuccessListener: receives a Task's result when it succeeds.
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult value);
}
