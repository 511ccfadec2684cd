/*
 * Represents one open payment that is finished exactly once, by either commit or rollback. Both
 * paths call the terminal's reverseTransaction with true for commit or false for rollback. The
 * constructor starts a GoodsIssueThread for the terminal and properties, then blocks the caller
 * for 200 ms. The open, rolledBack and lastException fields are guarded by the instance lock. A
 * failure that was recorded is rethrown on every later commit or rollback.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.NoTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.UserAbortException;

public final class PayTransactionImpl implements PayTransaction {
    private PayMessageListener listener = null;
    private boolean rolledBack = false;
    /**
     * Keeps the failure from a commit or rollback so that any later call on the closed transaction
     * rethrows that same exception.
     */
    private PayException lastException = null;
    private boolean open = true;
    private PayProperties payProps = null;
    private AbstractPayTerminal processor = null;

    private PayTransactionImpl(PayProperties payProps) {
        this.payProps = payProps;
        GoodsIssueThread.launch(this.processor, payProps);
        DataConverter.sleepMillis(200L);
    }

    /**
     * Fields are assigned before the thread is launched, so the thread receives this terminal and
     * these properties.
     */
    public PayTransactionImpl(AbstractPayTerminal payTerminal, PayProperties payProps, PayMessageListener listener) {
        this.processor = payTerminal;
        this.payProps = payProps;
        this.listener = listener;
        GoodsIssueThread.launch(this.processor, this.payProps);
        DataConverter.sleepMillis(200L);
    }

    @Override
    public final synchronized void commit(PayMedia media) throws PayException {
        CallTrace trace = new CallTrace("PayTransaction.commit");
        try {
            if (!this.isOpen()) {
                if (this.lastException != null) {
                    throw this.lastException;
                }

                if (this.isCommitted()) {
                    Log.warn("You can't commit this closed transaction. It has been comitted by someone else.");
                    return;
                }

                throw new NoTransactionException(19, "You can't commit this closed transaction. It has been rolled back by someone else.");
            } else {
                DataConverter.assertNotNull(media);
                try {
                    this.processor.reverseTransaction(this.payProps, true, media);
                } catch (PayException ex) {
                    this.lastException = ex;
                    throw ex;
                } finally {
                    // Runs even when reverseTransaction throws, so a failed commit also closes the
                    // transaction. With rolledBack still false, isCommitted then reports true.
                    this.open = false;
                }

            }
        } finally {
            trace.exit();
        }
    }

    @Override
    public final synchronized void rollback(PayMedia media) throws PayException {
        CallTrace trace = new CallTrace("PayTransaction.rollback");
        try {
            if (!this.isOpen()) {
                if (this.lastException != null) {
                    throw this.lastException;
                }

                if (!this.isCommitted()) {
                    Log.warn("You can't rollback this closed transaction. It has been rolled back by someone else.");
                    return;
                }

                throw new NoTransactionException(19, "You can't rollback this closed transaction. It has been comitted by someone else.");
            } else {
                DataConverter.assertNotNull(media);
                try {
                    this.processor.reverseTransaction(this.payProps, false, media);
                } catch (AbortException ex) {
                    // an aborted rollback still closes the transaction
                } catch (UserAbortException ex) {
                    // an aborted rollback still closes the transaction
                } catch (PayException ex) {
                    this.lastException = ex;
                    throw ex;
                } finally {
                    // Set on every exit path, including a PayException. This keeps isCommitted
                    // false after any rollback attempt.
                    this.rolledBack = true;
                    this.open = false;
                }

            }
        } finally {
            trace.exit();
        }
    }

    @Override
    public final synchronized boolean isOpen() {
        return this.open;
    }

    @Override
    public final synchronized boolean isCommitted() {
        // True only when the transaction is closed and was not rolled back. For example,
        // open=false and rolledBack=false after commit gives !(false||false) = true.
        return !(this.open || this.rolledBack);
    }
}
