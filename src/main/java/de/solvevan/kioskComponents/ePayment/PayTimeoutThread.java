/*
 * Rolls back a payment transaction when no stop arrives within 150000 ms (150 s) of construction,
 * checking every 2000 ms; the stop flag is guarded by a static lock shared by all instances.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.Date;

public final class PayTimeoutThread extends Thread {
    private boolean stopRequested = false;
    private static final Object LOCK = new Object();
    private long startTime;
    private static final long TIMEOUT_MILLIS = 150000L;
    private PayTransaction transaction = null;

    private void setStopRequested(boolean value) {
        synchronized(LOCK) {
            this.stopRequested = value;
        }
    }

    private boolean isStopRequested() {
        synchronized(LOCK) {
            return this.stopRequested;
        }
    }

    private PayTimeoutThread(PayTransaction transaction) {
        this.startTime = (new Date()).getTime();
        this.transaction = transaction;
    }

    private void requestStop() {
        this.setStopRequested(true);
    }

    @Override
    public final void run() {
        // Resets the flag at start, so a stop requested before the thread runs is discarded.
        this.setStopRequested(false);

        try {
            // Sleeps before each check, so a stop is seen up to 2 s late and the rollback can come
            // up to 2 s after the deadline, about 75 polls in all.
            do {
                DataConverter.sleepMillis(2000L);
            } while(!this.isStopRequested() && this.startTime + 150000L > (new Date()).getTime());

            // Roll back the transaction if it was not stopped before the timeout
            if (!this.isStopRequested()) {
                this.transaction.rollback(new PayMedia());
            }
        } catch (Throwable e) {
            Log.warn(e);
        }

    }
}
