// Stand-in for Google Play services Tasks: the result of an asynchronous call. Listeners are
// called later on the main looper, never inside the call that adds them or completes the task.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> mPending = new ArrayList<>();
    private boolean mComplete;
    private TResult mResult;
    private Exception mException;

    public synchronized boolean isComplete() {
        return mComplete;
    }

    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    public synchronized TResult getResult() {
        if (!mComplete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (mException != null) {
            // A failed task throws a plain RuntimeException here; Play services throws its
            // RuntimeExecutionException subclass, wrapping the same cause.
            throw new RuntimeException(mException);
        }
        return mResult;
    }

    public synchronized Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    // Activity-scoped: the listener is dropped once the activity is finishing or destroyed.
    public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
        return whenComplete(() -> {
            // Play services drops this listener at the activity's onStop; this stub still calls it
            // for a stopped activity that is not finishing.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                listener.onComplete(this);
            }
        });
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        return whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(mResult);
            }
        });
    }

    public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
        return whenComplete(() -> {
            if (!isSuccessful()) {
                listener.onFailure(mException);
            }
        });
    }

    private synchronized Task<TResult> whenComplete(Runnable runnable) {
        if (mComplete) {
            mHandler.post(runnable);
        } else {
            mPending.add(runnable);
        }
        return this;
    }

    synchronized void complete(TResult result, Exception exception) {
        if (mComplete) {
            throw new IllegalStateException("Task is already complete");
        }
        mComplete = true;
        mResult = result;
        mException = exception;
        for (Runnable runnable : mPending) {
            mHandler.post(runnable);
        }
        mPending.clear();
    }
}
