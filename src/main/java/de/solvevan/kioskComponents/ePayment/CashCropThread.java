/*
 * Runs a reconciliation on the payment terminal in a background thread. launch starts a thread
 * only when the static running flag is clear, and sets the flag before start. run waits for the
 * exclusive slot shared with other ExclusiveThread subclasses, locks the EFT device, writes a
 * comment entry to the merchant journal and asks the device to reconcile. Whatever happens, run
 * then frees the slot, clears the cash-crop-needed flag and resets running, so a later launch can
 * start again.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

public final class CashCropThread extends ExclusiveThread {
    /**
     * Shared by all instances and read or written only through the synchronized static accessors,
     * which lock on the class just as launch does.
     */
    private static boolean running = false;
    private EftDevice eftDevice = null;

    private CashCropThread(EftDevice eftDevice) {
        super(eftDevice.getDeviceConfiguration());
        this.eftDevice = eftDevice;
    }

    public static synchronized void launch(EftDevice eftDevice) {
        if (isRunning()) {
            Log.info(FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR + "    CashCropThread already running." + FileUtil.LINE_SEPARATOR + "=============================================");
        } else {
            CashCropThread thread = new CashCropThread(eftDevice);
            // Set before start so that a launch call made before the new thread is scheduled
            // already sees it running.
            setRunning(true);
            thread.start();
        }
    }

    public static synchronized boolean isRunning() {
        return running;
    }

    private synchronized static void setRunning(boolean running) {
        CashCropThread.running = running;
    }

    @Override
    public final void run() {
        // Taken outside the try, so the finally that releases the slot runs only once the slot is
        // held.
        this.acquire();
        Log.info(FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR + "    CashCropThread -> start" + FileUtil.LINE_SEPARATOR + "=============================================");

        try {
            CashCropThread obj = this;
            if (this.eftDevice == null) {
                Log.warn("Unable to start a reconciliation thread. EFT device is null.");
            } else {
                // The device stays locked for both the journal entry and the reconcile; the inner
                // finally unlocks it even when either throws, before the outer catch logs the
                // error.
                EftDevice.lockDevice(5, 240);

                try {
                    String journal = JournalXmlBuilder.buildCommentEntry((short)1024, "********** network provider initializes a cash crop *****");
                    MerchantJournalWriter mj = new MerchantJournalWriter(obj.task);
                    mj.writeMerchantJournal(journal);
                    ZvtTerminalMessage tm = new ZvtTerminalMessage(obj.task);
                    obj.eftDevice.reconcile(tm);
                } finally {
                    EftDevice.unlockDevice();
                }

            }
        } catch (Throwable e) {
            Log.error("=============================================");
            Log.error(e);
            Log.error("=============================================");
            // Errors are logged, not rethrown; the finally block below still runs after this
            // return.
            return;
        } finally {
            this.release();
            FinalMessage.setCashCropNeeded(false);
            setRunning(false);
            Log.info(FileUtil.LINE_SEPARATOR + "=============================================" + FileUtil.LINE_SEPARATOR + "    CashCropThread <- finished" + FileUtil.LINE_SEPARATOR + "=============================================");
        }

    }

    /**
     * Same lock, journal and reconcile sequence as run, but a PayException reaches the caller
     * instead of being logged.
     */
    private void performCashCrop() throws PayException {
        if (this.eftDevice == null) {
            Log.warn("Unable to start a reconciliation thread. EFT device is null.");
        } else {
            EftDevice.lockDevice(5, 240);

            try {
                String journal = JournalXmlBuilder.buildCommentEntry((short)1024, "********** network provider initializes a cash crop *****");
                MerchantJournalWriter mj = new MerchantJournalWriter(this.task);
                mj.writeMerchantJournal(journal);
                ZvtTerminalMessage tm = new ZvtTerminalMessage(this.task);
                this.eftDevice.reconcile(tm);
            } finally {
                EftDevice.unlockDevice();
            }

        }
    }
}
