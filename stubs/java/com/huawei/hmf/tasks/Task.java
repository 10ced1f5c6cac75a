// Stand-in for Huawei's hmf Task: an operation that ends in a result, an exception or a cancel.
// Listeners added after the end run at once; those added before run when it ends.
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;

public class Task<T> {

    private boolean mComplete;
    private boolean mCanceled;
    private T mResult;
    private Exception mException;
    private final List<Runnable> mWaiting = new ArrayList<>();

    /** A task that has already succeeded with the result. */
    public static <T> Task<T> forResult(T result) {
        Task<T> task = new Task<>();
        task.setResult(result);
        return task;
    }

    public synchronized void setResult(T result) {
        mResult = result;
        end();
    }

    public synchronized void setException(Exception exception) {
        mException = exception;
        end();
    }

    public synchronized void cancel() {
        mCanceled = true;
        end();
    }

    private void end() {
        mComplete = true;
        for (Runnable runnable : mWaiting) {
            runnable.run();
        }
        mWaiting.clear();
    }

    public synchronized boolean isSuccessful() { return mComplete && !mCanceled && mException == null; }

    public synchronized Exception getException() { return mException; }

    private synchronized Task<T> whenComplete(Runnable runnable) {
        if (mComplete) {
            // Listeners run on the calling thread, either at once or on the thread that ends the
            // task, unlike HMS, which posts listeners added without an executor to the main
            // thread.
            runnable.run();
        } else {
            mWaiting.add(runnable);
        }
        return this;
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<T> listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (isSuccessful()) {
                    listener.onSuccess(mResult);
                }
            }
        });
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (mException != null) {
                    listener.onFailure(mException);
                }
            }
        });
    }

    public Task<T> addOnCanceledListener(final OnCanceledListener listener) {
        return whenComplete(new Runnable() {
            @Override
            public void run() {
                if (mCanceled) {
                    listener.onCanceled();
                }
            }
        });
    }
}
