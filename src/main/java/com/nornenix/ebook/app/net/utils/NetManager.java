/*
 * At exit, waits a short time for the shared BackgroundExecutor to drain by polling whether it is
 * idle, without cancelling anything.
 */
package com.nornenix.ebook.app.net.utils;

import com.nornenix.ebook.app.ui.book.BackgroundExecutor;

/** Network work at exit: {@link #stop()} gives background work a short time to end */
public class NetManager {
    private static final NetManager INSTANCE = new NetManager();
    private static final long STOP_WAIT_MILLIS = 1000;

    public static NetManager getInstance() {
        return INSTANCE;
    }

    public void stop() {
        long end = System.currentTimeMillis() + STOP_WAIT_MILLIS;
        // Polls every 20 ms, so at most about 50 checks within the one-second limit, and returns
        // early once idle.
        while (!BackgroundExecutor.getInstance().isIdle() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public boolean needsExit() {
        // True while background work is still pending.
        return !BackgroundExecutor.getInstance().isIdle();
    }
}
