/*
 * Lets worker threads of different subclasses run their work one at a time: one static busy flag,
 * guarded by LOCK, is claimed in acquire and cleared in release.
 */
package de.solvevan.kioskComponents.ePayment;

public abstract class ExclusiveThread extends Thread {
    private static final Object LOCK = new Object();
    private static boolean busy = false;
    protected DeviceConfiguration task = null;

    protected ExclusiveThread(DeviceConfiguration task) {
        this.task = task;
    }

    /**
     * Checks and claims the flag in one locked step; callers poll it, so waiting threads are not
     * served in arrival order.
     */
    private static boolean tryAcquire() {
        synchronized (LOCK) {
            if (busy) {
                return false;
            } else {
                busy = true;
                return true;
            }
        }
    }

    private static void clearBusy() {
        synchronized (LOCK) {
            busy = false;
        }
    }

    // Blocks until no other exclusive thread is running
    protected final void acquire() {
        while (!tryAcquire()) {
            DataConverter.sleepMillis(500L);
        }

    }

    protected final void release() {
        synchronized (LOCK) {
            busy = false;
        }
    }
}
