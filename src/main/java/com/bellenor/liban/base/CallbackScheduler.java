/*
 * Coalesces requests to call the abstract run() on the main thread after a delay, keeping at most
 * one pending message. A lock-guarded flag mirrors whether that message is queued. The flag is
 * cleared before run() executes, so run() may schedule again.
 */
package com.bellenor.liban.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class CallbackScheduler {

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            synchronized (lock) {
                callbackScheduled = false;
            }
            run();
        }
    };
    private final Object lock = new Object();
    private boolean callbackScheduled = false;

    public abstract void run();

    public boolean isCallbackScheduled() {
        synchronized (lock) {
            return callbackScheduled;
        }
    }

    public void runNowIfCallbackScheduled() {
        boolean run = false;
        synchronized (lock) {
            if (callbackScheduled) {
                handler.removeMessages(MSG_RUN);
                callbackScheduled = false;
                run = true;
            }
        }
        // run() is called outside the lock, on the caller's thread rather than the main thread.
        if (run) {
            run();
        }
    }

    public void schedule(long delayMillisec, boolean dontChangeExistingSchedule) {
        synchronized (lock) {
            // With dontChangeExistingSchedule false, a pending call is pushed back:
            // schedule(500,false) followed 100 ms later by schedule(500,false) fires at 600 ms,
            // while passing true keeps the 500 ms slot.
            if (callbackScheduled && !dontChangeExistingSchedule) {
                handler.removeMessages(MSG_RUN);
                callbackScheduled = false;
            }
            if (!callbackScheduled) {
                handler.sendEmptyMessageDelayed(MSG_RUN, delayMillisec);
                callbackScheduled = true;
            }
        }
    }

    public void clear() {
        synchronized (lock) {
            if (callbackScheduled) {
                handler.removeMessages(MSG_RUN);
                callbackScheduled = false;
            }
        }
    }

    private static final int MSG_RUN = 0x01;
}
