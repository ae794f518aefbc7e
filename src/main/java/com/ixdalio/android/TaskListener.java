package com.ixdalio.android;

/**
 * Outcome of a background task, called on the UI thread.
 */
public interface TaskListener {

    void onSucceed(Object result);

    void onFailed(Object error);

    void onCancelled();
}
