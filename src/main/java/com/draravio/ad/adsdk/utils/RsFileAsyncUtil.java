/*
 * Each executeFile call starts a new plain thread and makes its own main-thread Handler; there is
 * no pool, queue or cancel.
 */
package com.draravio.ad.adsdk.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs onsBackGround on a worker thread, then hands its result to onsPostExecute on the main thread.
 */
public abstract class RsFileAsyncUtil<T> {

    public abstract T onsBackGround();

    public abstract void onsPostExecute(T result);

    public void executeFile() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here ends the thread before the post, so onsPostExecute is
                // then never called.
                final T result = onsBackGround();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onsPostExecute(result);
                    }
                });
            }
        }).start();
    }
}
