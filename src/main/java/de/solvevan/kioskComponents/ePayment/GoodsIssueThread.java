/*
 * Confirms a transaction on a payment terminal in a background thread. launch stores the terminal
 * and its data in static fields and starts the thread only when none is running, so a pending pair
 * is not overwritten while one runs. run waits for the exclusive slot shared with other
 * ExclusiveThread subclasses, then calls confirmTransaction. Errors are logged, and the slot and
 * running flag are reset on every exit.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

public final class GoodsIssueThread extends ExclusiveThread {
    private static boolean running = false;
    /**
     * These keep their values after the thread ends, until the next launch replaces them.
     */
    private static AbstractPayTerminal goodsIssueTask = null;
    private static PayProperties goodsIssueData = null;

    private GoodsIssueThread() {
        // No device configuration is passed; run works from the static terminal instead of the
        // inherited task field.
        super(null);
    }

    public synchronized static void launch(AbstractPayTerminal task, PayProperties data) {
        if (isRunning()) {
            Log.info(FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR + "    GoodsIssueThread already running." + FileUtil.LINE_SEPARATOR + "=============================================");
        } else {
            goodsIssueTask = task;
            goodsIssueData = data;
            GoodsIssueThread thread = new GoodsIssueThread();
            setRunning(true);
            thread.start();
        }
    }

    private synchronized static boolean isRunning() {
        return running;
    }

    private synchronized static void setRunning(boolean running) {
        GoodsIssueThread.running = running;
    }

    @Override
    public final void run() {
        this.acquire();
        Log.info(FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR + "    GoodsIssueThread -> start" + FileUtil.LINE_SEPARATOR + "=============================================");

        try {
            AbstractPayTerminal task = goodsIssueTask;
            // A null terminal skips confirmation but still goes through the finally that frees the
            // slot and resets running.
            if (task != null) {
                task.confirmTransaction(goodsIssueData);
            }
        } catch (Throwable e) {
            Log.error("=============================================");
            Log.error(e);
            Log.error("=============================================");
            return;
        } finally {
            this.release();
            setRunning(false);
            Log.info(FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR + "    GoodsIssueThread <- finished" + FileUtil.LINE_SEPARATOR + "=============================================");
        }

    }

    /**
     * Same confirmation as run, but a PayException reaches the caller.
     */
    private static void issueGoods(AbstractPayTerminal task) throws PayException {
        if (task != null) {
            task.confirmTransaction(goodsIssueData);
        }

    }
}
