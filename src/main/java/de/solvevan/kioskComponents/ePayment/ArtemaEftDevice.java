/*
 * Drives a ZVT payment terminal for refunds and reservation bookings, and finishes them with a
 * later commit or rollback of the goods issue. refund and bookPayment send a command built by the
 * DeviceSettings object and record the outcome as a GoodsIssueStatus. Each also writes a journal
 * entry and sets static flags on FinalMessage when a net diagnosis or cash crop is needed.
 * processPayment (for non-payment options) and finalizeTransaction later wait while that status is
 * BUSY, then send command 36 or 37 for a STARTED transaction or decide on a counter-booking. Any
 * exception stored in lastException is rethrown only after that decision. Every finalization ends
 * by journaling, reversing if required, and launching the removal-protection and diagnose threads.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropNeededException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropRunningException;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.LastOfflineTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.MerchantJournalException;
import de.solvevan.kioskComponents.ePayment.exception.NetdiagnoseNeededException;
import de.solvevan.kioskComponents.ePayment.exception.NoAckException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.kioskComponents.ePayment.exception.UserAbortException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice.GoodsIssueStatus;

public final class ArtemaEftDevice extends ZVTEFTDevice {

    /**
     * Builds the refund and booking commands; the same object also goes to the superclass
     * constructor, and refund and bookPayment read it from this field.
     */
    private DeviceSettings commandFactory = null;

    public ArtemaEftDevice(final AbstractDriver terminal, final DeviceSettings commandFactory) {
        super(terminal, commandFactory);
        Log.debug("\tnew ARTEMAEFTDevice");
        this.commandFactory = commandFactory;
    }

    /**
     * Sends the refund command and turns its outcome into a GoodsIssueStatus: COMMITTED on success
     * and ROLLED_BACK on AbortException. A needed net diagnosis or last offline transaction still
     * counts as COMMITTED and only sets the matching FinalMessage flag. Timeout and busy errors
     * are journaled and passed to their handlers instead of being rethrown here.
     */
    @Override
    public final TransactionFlags refund(ZvtPaymentResponse cookie, PayProperties options)
            throws PayException {
        boolean eventHandlerEnabled;

        TransactionFlags result = new TransactionFlags();
        if (options.getNightService() != null)
            options.getNightService().booleanValue();
        // eventHandlerEnabled is taken from this value just below, so with false the command is
        // sent with 0 and true, the status becomes COMMITTED, and the finally block starts the
        // diagnose threads.
        result.enabled = false;

        options.getPaymentType();
        eventHandlerEnabled = result.enabled;

        try {
            // Reset before sending so the status left by the previous transaction does not stand
            // for this one while the command runs.
            this.setGoodsIssueStatus(GoodsIssueStatus.IDLE);

            // The third argument is 3 with the event handler and 0 without; the boolean after it
            // is the negation of eventHandlerEnabled. The last argument is the configured low busy
            // counter.
            sendCommand(cookie,
                    this.commandFactory.refundCommand(this.config.getDecryptedMerchantPIN(), this.config.getCurrency(), options),
                    eventHandlerEnabled ? ((short) 3) : ((short) 0),
                    !eventHandlerEnabled, this.config.getLowBusyCounter());

            FinalMessage finalMessage = cookie.getStatusInfo();
            finalMessage.isVerified();
            finalMessage.isSigned();

            // With the event handler the goods issue stays STARTED, so processPayment later has to
            // send 36 or 37. Without it the refund is final at once and journaled with type 768.
            if (eventHandlerEnabled)
                this.setGoodsIssueStatus(GoodsIssueStatus.STARTED);
            else {
                this.setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
                writeJournalEntry((short) 768, cookie, options, false);
            }
        } catch (AbortException cce) {
            // Marking ROLLED_BACK matters later: a finalization that finds this status with no
            // stored lastException throws AbortException 23.
            this.setGoodsIssueStatus(GoodsIssueStatus.ROLLED_BACK);
            throw cce;
        } catch (UserAbortException uae) {
            // A user abort is rethrown unchanged and no status is set here.
            throw uae;
        } catch (NetdiagnoseNeededException e1) {
            // The refund went through but the terminal asks for a net diagnosis, so the status is
            // COMMITTED, the static flag is set, and the method returns normally.
            this.setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
            FinalMessage finalMessage = cookie.getStatusInfo();
            finalMessage.isVerified();
            finalMessage.isSigned();
            FinalMessage.setDiagnoseNeeded(true);
        } catch (LastOfflineTransactionException e2) {
            this.setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
            FinalMessage finalMessage = cookie.getStatusInfo();
            finalMessage.isVerified();
            finalMessage.isSigned();
            FinalMessage.setCashCropNeeded(true);
        } catch (CashCropNeededException e2) {
            // The refund did not run; after journaling, the cash-crop flag is set and a
            // CashCropRunningException with code 20 replaces the original exception.
            writeJournalEntry((short) 768, cookie, options, false);
            FinalMessage.setCashCropNeeded(true);
            throw new CashCropRunningException(20,
                    "Die Gutschrift konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wurde.",
                    null);
        } catch (TimeoutException te) {
            // Timeout and busy terminal are journaled and left to handleTimeout and
            // handleTerminalBusy; unless those throw, the flags are returned normally.
            writeJournalEntry((short) 768, cookie, options, false);
            handleTimeout(cookie);
        } catch (TerminalBusyException tbe) {
            writeJournalEntry((short) 768, cookie, options, false);
            handleTerminalBusy(cookie);
        } catch (NoAckException uae) {
            // NoAck, command and communication errors are journaled and rethrown. Communication
            // errors also run handleCommunicationException before the rethrow.
            writeJournalEntry((short) 768, cookie, options, false);
            throw uae;
        } catch (CommandException ce) {
            writeJournalEntry((short) 768, cookie, options, false);
            throw ce;
        } catch (CommunicationException commex) {
            writeJournalEntry((short) 768, cookie, options, false);
            handleCommunicationException();
            throw commex;
        } finally {
            // The finally block runs on every exit, also after a rethrow, so the diagnose threads
            // start whenever no event handler is used.
            if (!eventHandlerEnabled)
                ZvtResponseHandler.startDiagnoseThreads(this);
        }

        return result;
    }

    /**
     * Same flow as refund for booking a reservation. Here the command takes only currency and
     * options, the journal type is 4352, and code 35 is sent before STARTED.
     */
    @Override
    public final TransactionFlags bookPayment(ZvtPaymentResponse cookie, PayProperties options)
            throws PayException {
        boolean eventHandlerEnabled;

        TransactionFlags result = new TransactionFlags();
        if (options.getNightService() != null)
            options.getNightService().booleanValue();
        result.enabled = false;

        options.getPaymentType();
        eventHandlerEnabled = result.enabled;

        try {
            this.setGoodsIssueStatus(GoodsIssueStatus.IDLE);

            sendCommand(cookie,
                    this.commandFactory.bookPaymentCommand(this.config.getCurrency(), options),
                    eventHandlerEnabled ? ((short) 3) : ((short) 0),
                    !eventHandlerEnabled, this.config.getLowBusyCounter());

            FinalMessage finalMessage = cookie.getStatusInfo();
            finalMessage.isVerified();
            finalMessage.isSigned();

            if (eventHandlerEnabled) {
                // The terminal command must be set before the status turns STARTED, since a later
                // commit or rollback replaces it with 36 or 37.
                terminal.sendData(CommandCodes.commandCode35);
                this.setGoodsIssueStatus(GoodsIssueStatus.STARTED);
            } else {
                this.setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
                writeJournalEntry((short) 4352, cookie, options, false);
            }
        } catch (AbortException cce) {
            this.setGoodsIssueStatus(GoodsIssueStatus.ROLLED_BACK);
            throw cce;
        } catch (UserAbortException uae) {
            throw uae;
        } catch (NetdiagnoseNeededException e1) {
            this.setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
            FinalMessage finalMessage = cookie.getStatusInfo();
            finalMessage.isVerified();
            finalMessage.isSigned();
            FinalMessage.setDiagnoseNeeded(true);
        } catch (LastOfflineTransactionException e2) {
            this.setGoodsIssueStatus(GoodsIssueStatus.COMMITTED);
            FinalMessage finalMessage = cookie.getStatusInfo();
            finalMessage.isVerified();
            finalMessage.isSigned();
            FinalMessage.setCashCropNeeded(true);
        } catch (CashCropNeededException e2) {
            // As in refund, the booking did not run; a CashCropRunningException with code 20 and a
            // booking-specific message is thrown after journaling.
            writeJournalEntry((short) 4352, cookie, options, false);
            FinalMessage.setCashCropNeeded(true);
            throw new CashCropRunningException(20,
                    "Die Buchung der Reservierung konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wurde.",
                    null);
        } catch (TimeoutException te) {
            writeJournalEntry((short) 4352, cookie, options, false);
            handleTimeout(cookie);
        } catch (TerminalBusyException tbe) {
            writeJournalEntry((short) 4352, cookie, options, false);
            handleTerminalBusy(cookie);
        } catch (NoAckException uae) {
            writeJournalEntry((short) 4352, cookie, options, false);
            throw uae;
        } catch (CommandException ce) {
            writeJournalEntry((short) 4352, cookie, options, false);
            throw ce;
        } catch (CommunicationException commex) {
            writeJournalEntry((short) 4352, cookie, options, false);
            handleCommunicationException();
            throw commex;
        } finally {
            // Runs also when a catch rethrows.
            if (!eventHandlerEnabled)
                ZvtResponseHandler.startDiagnoseThreads(this);
        }
        return result;
    }

    @Override
    public final void handleGoodsIssue(PayProperties options, ZvtPaymentResponse response)
            throws PayException {
        // Payments use the inherited goods-issue handling; any other options are handed to
        // waitAndProcess with the response cast to PaymentMessage.
        if (options.isPayment()) {
            // normale Zahlung durchführen
            super.handleGoodsIssue(options, response);
        }
        else {
            waitAndProcess(options, (PaymentMessage) response);
        }
    }

    /**
     * Finishes a pending refund or booking after the goods issue: commit true keeps it, false
     * undoes it. Payments go to the superclass. The method is synchronized on the device object,
     * so two calls on the same device do not interleave.
     */
    @Override
    public final synchronized void processPayment(PayProperties options,
                                                  PaymentMessage response,
                                                  boolean commit)
            throws PayException {

        if (options.isPayment()) {
                // normale Zahlung durchführen
                super.processPayment(options, (ZvtPaymentResponse) response, commit);
        }
        else {
            final ZvtPaymentResponse epResponse = (ZvtPaymentResponse) response;

            // cookie is built from epResponse before any waiting or exchange. cookie is what
            // handleGoodsIssueError and reverseLastTransaction receive as their second or first
            // argument; epResponse is the object passed to waitForAnswer and marked finished.
            ZvtPaymentResponse cookie = new ZvtPaymentResponse(epResponse);

            // reverse asks for a counter-booking because the transaction ended committed although
            // the caller wants a rollback. cookieReversed is true when a rollback sees an approved
            // final message. Either flag triggers reverseLastTransaction in the finally block, but
            // only a failure with cookieReversed false is rethrown.
            boolean reverse = false;
            boolean cookieReversed = false;
            try {
                // warten, solange das Gerät beschäftigt ist
                GoodsIssueStatus status = this.getGoodsIssueStatus();
                // The loop has no timeout; it ends only when getGoodsIssueStatus stops returning
                // BUSY, checking once per 1000 ms.
                while (status == GoodsIssueStatus.BUSY) {
                    DataConverter.sleepMillis(1000L);
                    status = this.getGoodsIssueStatus();
                }

                switch (status) {
                    case IDLE:
                        break;
                    // Example: a refund that committed at once, followed by a call with commit
                    // false, gives reverse true, so the finally block books it back.
                    case COMMITTED: {
                        // previous epay transaction has been committed.
                        epResponse.markFinished(true);
                        reverse = !commit;
                        break;
                    }
                    case ROLLED_BACK: {
                        // previous epay transaction has been rolled back.
                        epResponse.markFinished(true);
                        // Without a stored exception the rollback becomes AbortException 23. The
                        // catch below sets ROLLED_BACK again and rethrows it. With a stored
                        // exception, that exception is thrown after the switch instead.
                        if (this.lastException == null)
                            // A generic Abort.
                            throw new AbortException(23, epResponse);
                        break;
                    }
                    case STARTED:
                        // previous epay transaction is pending, but has really started.
                        // Decide by command whether it is commit or end-of-day
                        try {
                            // 36 is sent for commit and 37 for rollback. Either way the status
                            // then becomes COMMITTED, and the rollback path also sets reverse so
                            // the finally block runs the counter-booking.
                            terminal.sendData(commit ? CommandCodes.commandCode36 : CommandCodes.commandCode37);
                            waitForAnswer(epResponse, (short) 0, true);

                            if (commit) {
                                status = GoodsIssueStatus.COMMITTED;
                                this.setGoodsIssueStatus(status);

                            }
                            else {
                                status = GoodsIssueStatus.COMMITTED;
                                this.setGoodsIssueStatus(status);
                                reverse = true;
                            }

                            if (!commit) {
                                FinalMessage fmRes = epResponse.getStatusInfo();
                                // isApproved on the final answer sets cookieReversed; when it is
                                // true, a failing reversal is dropped in the finally block.
                                cookieReversed = isApproved(fmRes);
                            }
                        } finally {
                            // The driver is released even if sending 36 or 37 fails.
                            unlockDevice();
                        }

                        break;
                    default:
                        // we don't know what's going on. Strategy: reverse - it could be pending.
                        epResponse.markFinished(true);
                        reverse = !commit;
                        break;
                }

                // The stored exception is rethrown by its concrete type so the matching catch
                // below handles it. An AbortException ends as ROLLED_BACK, while a
                // TimeoutException ends in handleGoodsIssueError without being rethrown.
                // ConfigException and MerchantJournalException have no catch of their own here,
                // and a type not listed is not thrown at all.
                if (this.lastException != null) {
                    Log.warn("Previous exception found while " +
                            (commit ? "commiting" : " rolling back") +
                            " a transaction. Throwing it. " + this.lastException.getMessage());
                    if (this.lastException instanceof ConfigException)
                        throw (ConfigException) this.lastException;
                    else if (this.lastException instanceof MerchantJournalException)
                        throw (MerchantJournalException) this.lastException;
                    else if (this.lastException instanceof AbortException)
                        throw (AbortException) this.lastException;
                    else if (this.lastException instanceof UserAbortException)
                        throw (UserAbortException) this.lastException;
                    else if (this.lastException instanceof LastOfflineTransactionException)
                        throw (LastOfflineTransactionException) this.lastException;
                    else if (this.lastException instanceof TimeoutException)
                        throw (TimeoutException) this.lastException;
                    else if (this.lastException instanceof TerminalBusyException)
                        throw (TerminalBusyException) this.lastException;
                    else if (this.lastException instanceof CommandException)
                        throw (CommandException) this.lastException;
                    else if (this.lastException instanceof CommunicationException)
                        throw (CommunicationException) this.lastException;
                }
            } catch (AbortException uae) {
                // ROLLED_BACK is set before the rethrow. For a rollback, cookieReversed comes from
                // the final message, so the finally block may still reverse an approved payment
                // before the exception leaves.
                this.setGoodsIssueStatus(GoodsIssueStatus.ROLLED_BACK);

                if (!commit) {
                    FinalMessage fmRes = epResponse.getStatusInfo();
                    cookieReversed = isApproved(fmRes);
                }

                throw uae;
            } catch (UserAbortException uae2) {
                // A user abort changes no status but still sets cookieReversed for a rollback.
                if (!commit) {
                    FinalMessage fmRes = epResponse.getStatusInfo();
                    cookieReversed = isApproved(fmRes);
                }

                throw uae2;
            } catch (NetdiagnoseNeededException e2) {
                // This case is absorbed rather than rethrown. The status follows the caller's
                // choice (commit true gives COMMITTED, false gives ROLLED_BACK), and the static
                // diagnose flag is set.
                GoodsIssueStatus status = (commit ? GoodsIssueStatus.COMMITTED
                        : GoodsIssueStatus.ROLLED_BACK);
                this.setGoodsIssueStatus(status);

                if (!commit) {
                    FinalMessage fmRes = epResponse.getStatusInfo();
                    cookieReversed = isApproved(fmRes);
                }

                FinalMessage.setDiagnoseNeeded(true);
            } catch (LastOfflineTransactionException e2) {
                // Handled like the net diagnosis case, but it sets the cash-crop flag.
                GoodsIssueStatus status = (commit ? GoodsIssueStatus.COMMITTED
                        : GoodsIssueStatus.ROLLED_BACK);
                this.setGoodsIssueStatus(status);

                if (!commit) {
                    FinalMessage fmRes = epResponse.getStatusInfo();
                    cookieReversed = isApproved(fmRes);
                }

                FinalMessage.setCashCropNeeded(true);
            } catch (TimeoutException e) {
                // handleTimeout runs first, then handleGoodsIssueError with epResponse and cookie;
                // the exception is not rethrown.
                handleTimeout(epResponse);
                Log.warn("Waehrend der Bestaetigung der Warenausgabe ist eine TimeoutException aufgetreten.");
                this.handleGoodsIssueError(epResponse, cookie, commit);
            } catch (TerminalBusyException e) {
                // Only handleTerminalBusy runs; no status is changed for a busy terminal.
                handleTerminalBusy(epResponse);
            } catch (CommandException e) {
                Log.warn("Waehrend der Bestaetigung der Warenausgabe ist eine CommandException aufgetreten.");
                this.handleGoodsIssueError(epResponse, cookie, commit);
            } catch (CommunicationException e) {
                // The communication handler runs before the goods-issue error handling, and
                // nothing is rethrown.
                handleCommunicationException();
                this.handleGoodsIssueError(epResponse, cookie, commit);
            } finally {
                // ### Abschnitt 1: sende eine Journal-Nachricht an das EFT Gerät...

                // Erzeuge Journal-Kommando.
                final short journalType = (options.isPayment() ? (short) 512
                        : (short) 768);

                // With isPayment() false, as on entry to this branch, the type is 768. The entry
                // is written on every exit, before any reversal.
                writeJournalEntry(journalType, epResponse, options, false);

                try {
                    // Example: status STARTED and commit false set reverse true, so
                    // reverseLastTransaction runs with cookie, options and epResponse.
                    if (reverse || cookieReversed) {
                        // Gegenbuchung (Gutschrift) ausführen.
                        reverseLastTransaction(cookie, options, epResponse);
                    }
                } catch (PayException e) {
                    // A failed reversal is rethrown only when reverse alone asked for it; if the
                    // approved final message asked for it, the failure is dropped. A rethrow here
                    // replaces any exception already leaving the try block.
                    if (!cookieReversed)
                        throw e;
                } finally {
                    // Both threads start on every exit, also after an exception or a failed
                    // reversal.
                    RemovalProtectionStubThread.launch(this);
                    ZvtResponseHandler.startDiagnoseThreads(this);
                }
            }

        }
    }

    /**
     * Same commit or rollback logic as the non-payment branch of processPayment, without the
     * payment split and without taking the instance lock. A call running beside processPayment can
     * therefore read and change the shared status at the same time.
     */
    private final void finalizeTransaction(PayProperties options, ZvtPaymentResponse response,
                                           boolean commit) throws PayException {
        boolean reverse = false;
        boolean cookieReversed = false;
        // cookie is built before any exchange; response is what waitForAnswer and markFinished
        // receive.
        ZvtPaymentResponse cookie = new ZvtPaymentResponse(response);

        try {
            // warten, solange das Gerät beschäftigt ist
            GoodsIssueStatus status = this.getGoodsIssueStatus();
            // Waits without a limit, checking every 1000 ms, until the status is no longer BUSY.
            while (status == GoodsIssueStatus.BUSY) {
                DataConverter.sleepMillis(1000L);
                status = this.getGoodsIssueStatus();
            }

            switch (status) {
                case IDLE:
                    break;
                case COMMITTED: {
                    // previous epay transaction has been committed.
                    response.markFinished(true);
                    // A committed transaction with commit false needs a counter-booking in the
                    // finally block.
                    reverse = !commit;
                    break;
                }
                case ROLLED_BACK: {
                    // previous epay transaction has been rolled back.
                    response.markFinished(true);
                    // With no stored exception, the rollback is reported as AbortException 23,
                    // caught below and rethrown after ROLLED_BACK is set.
                    if (this.lastException == null)
                        // A generic Abort.
                        throw new AbortException(23, response);
                    break;
                }
                case STARTED:
                    // previous epay transaction is pending, but has really started.
                    // Decide by command whether it is commit or end-of-day
                    try {
                        // 36 is sent for commit and 37 for rollback; afterwards the status is
                        // COMMITTED in both cases.
                        terminal.sendData(commit ? CommandCodes.commandCode36 : CommandCodes.commandCode37);
                        waitForAnswer(response, (short) 0, true);

                        if (commit) {
                            status = GoodsIssueStatus.COMMITTED;
                            this.setGoodsIssueStatus(status);

                        }
                        else {
                            status = GoodsIssueStatus.COMMITTED;
                            this.setGoodsIssueStatus(status);
                            reverse = true;
                        }

                        if (!commit) {
                            FinalMessage fmRes = response.getStatusInfo();
                            cookieReversed = isApproved(fmRes);
                        }
                    } finally {
                        // Releases the device even when the send or the wait throws.
                        unlockDevice();
                    }

                    break;
                default:
                    // we don't know what's going on. Strategy: reverse - it could be pending.
                    response.markFinished(true);
                    reverse = !commit;
                    break;
            }

            // Rethrows the stored exception by type so the catches below apply their status
            // changes and handlers to it.
            if (this.lastException != null) {
                Log.warn("Previous exception found while " + (commit ? "commiting" : " rolling back") +
                        " a transaction. Throwing it. " + this.lastException.getMessage());
                if (this.lastException instanceof ConfigException)
                    throw (ConfigException) this.lastException;
                else if (this.lastException instanceof MerchantJournalException)
                    throw (MerchantJournalException) this.lastException;
                else if (this.lastException instanceof AbortException)
                    throw (AbortException) this.lastException;
                else if (this.lastException instanceof UserAbortException)
                    throw (UserAbortException) this.lastException;
                else if (this.lastException instanceof LastOfflineTransactionException)
                    throw (LastOfflineTransactionException) this.lastException;
                else if (this.lastException instanceof TimeoutException)
                    throw (TimeoutException) this.lastException;
                else if (this.lastException instanceof TerminalBusyException)
                    throw (TerminalBusyException) this.lastException;
                else if (this.lastException instanceof CommandException)
                    throw (CommandException) this.lastException;
                else if (this.lastException instanceof CommunicationException)
                    throw (CommunicationException) this.lastException;
            }
        } catch (AbortException uae) {
            // Sets ROLLED_BACK, then for a rollback reads isApproved so the finally block can
            // still reverse before the rethrow.
            this.setGoodsIssueStatus(GoodsIssueStatus.ROLLED_BACK);

            if (!commit) {
                FinalMessage fmRes = response.getStatusInfo();
                cookieReversed = isApproved(fmRes);
            }

            throw uae;
        } catch (UserAbortException uae2) {
            if (!commit) {
                FinalMessage fmRes = response.getStatusInfo();
                cookieReversed = isApproved(fmRes);
            }

            throw uae2;
        } catch (NetdiagnoseNeededException e2) {
            // Absorbed: commit true gives COMMITTED, false gives ROLLED_BACK, and the diagnose
            // flag is set.
            GoodsIssueStatus status = (commit ? GoodsIssueStatus.COMMITTED
                    : GoodsIssueStatus.ROLLED_BACK);
            this.setGoodsIssueStatus(status);

            if (!commit) {
                FinalMessage fmRes = response.getStatusInfo();
                cookieReversed = isApproved(fmRes);
            }

            FinalMessage.setDiagnoseNeeded(true);
        } catch (LastOfflineTransactionException e2) {
            GoodsIssueStatus status = (commit ? GoodsIssueStatus.COMMITTED
                    : GoodsIssueStatus.ROLLED_BACK);
            this.setGoodsIssueStatus(status);

            if (!commit) {
                FinalMessage fmRes = response.getStatusInfo();
                cookieReversed = isApproved(fmRes);
            }

            FinalMessage.setCashCropNeeded(true);
        } catch (TimeoutException e) {
            // Not rethrown; handleTimeout and then handleGoodsIssueError deal with it.
            handleTimeout(response);
            Log.warn("Waehrend der Bestaetigung der Warenausgabe ist eine TimeoutException aufgetreten.");
            this.handleGoodsIssueError(response, cookie, commit);
        } catch (TerminalBusyException e) {
            // A busy terminal only goes to its handler; no status is changed.
            handleTerminalBusy(response);
        } catch (CommandException e) {
            Log.warn("Waehrend der Bestaetigung der Warenausgabe ist eine CommandException aufgetreten.");
            this.handleGoodsIssueError(response, cookie, commit);
        } catch (CommunicationException e) {
            handleCommunicationException();
            this.handleGoodsIssueError(response, cookie, commit);
        } finally {
            // ### Abschnitt 1: sende eine Journal-Nachricht an das EFT Gerät...

            // Erzeuge Journal-Kommando.
            final short journalType = (options.isPayment() ? (short) 512
                    : (short) 768);

            // Type 512 for payments and 768 otherwise, written before any reversal on every exit.
            writeJournalEntry(journalType, response, options, false);

            try {
                if (reverse || cookieReversed) {
                    // Gegenbuchung (Gutschrift) ausführen.
                    reverseLastTransaction(cookie, options, response);
                }
            } catch (PayException e) {
                // A reversal failure is dropped when cookieReversed is true; otherwise it is
                // rethrown and replaces any exception already in flight.
                if (!cookieReversed)
                    throw e;
            } finally {
                // Started on every exit, whether the finalization succeeded or threw.
                RemovalProtectionStubThread.launch(this);
                ZvtResponseHandler.startDiagnoseThreads(this);
            }
        }
    }
}
