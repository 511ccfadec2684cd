/*
 * Drives a ZVT payment terminal through login, settings readout, reconciliation and five kinds of
 * transaction. Each command is built by the stored IngenicoTerminalIdentity and sent with the
 * inherited sendCommand. Every transaction method follows the same path: it resets the goods-issue
 * status to IDLE, builds and sends the command, reads the FinalMessage from the response, marks
 * the status COMMITTED and writes a merchant journal entry. Failures are sorted by exception type
 * into rollback, shared static FinalMessage flags for diagnosis or cash crop, journal-and-rethrow,
 * or the inherited timeout, busy and communication handlers. Login, the transaction methods and
 * processPayment end by starting the diagnose threads through ZvtResponseHandler.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropNeededException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropRunningException;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.LastOfflineTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.NetdiagnoseNeededException;
import de.solvevan.kioskComponents.ePayment.exception.NoAckException;
import de.solvevan.kioskComponents.ePayment.exception.OnlineFailedException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordExceptionPinpad;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.kioskComponents.ePayment.exception.UserAbortException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

public final class IngenicoEftDevice extends ZVTEFTDevice {
   /**
    * Holds the same object that is handed to the superclass, kept with its Ingenico-specific type
    * so builders such as settingsRequest and payCommand can be called without a cast. It is null
    * only until the constructor assigns it.
    */
   private IngenicoTerminalIdentity messageFactory = null;

   /**
    * The driver and identity go to the superclass first, and the identity is then also stored in
    * messageFactory for the command builders used below.
    */
   public IngenicoEftDevice(AbstractDriver driver, IngenicoTerminalIdentity msgFactory) {
      super(driver, msgFactory);
      Log.debug("\tnew INGENICOEFTDevice");
      messageFactory = msgFactory;
   }

   @Override
   protected final int getTimeoutSeconds() {
      return 12;
   }

   @Override
   public final void login(ZvtPaymentResponse res) throws IllegalArgumentException, PayException {
      String tid = config.getTerminalID();
      boolean printIntern = config.getUseInternalPrinter();
      boolean doTechInfo = config.getAllowAdministration();

      try {
         // First login attempt. It sits outside the inner try, so a TimeoutException here is not
         // passed to handleTimeout and leaves through the outer try, still running the finally.
         doLogin(res, new String(tid), printIntern, doTechInfo);

         try {
            // The response is cleared so that it holds only the second attempt's data, and the
            // one-second sleep spaces the two requests apart.
            res.reset();
            DataConverter.sleepMillis(1000L);
            doLogin(res, new String(tid), printIntern, doTechInfo);
         } catch (TimeoutException e) {
            handleTimeout(res);
         }
      } catch (NetdiagnoseNeededException e) {
         // Only the static diagnose flag is set here; the exception is swallowed and login returns
         // normally.
         FinalMessage.setDiagnoseNeeded(true);
      } catch (PasswordException e) {
         // The merchant-PIN check gets its own response object, so res is left for the repeated
         // login. That repeated login is not wrapped in any handler, so whatever it throws leaves
         // login after the finally below has run.
         ZvtPaymentResponse resMerch = new ZvtPaymentResponse(config, this);
         checkMerchantPins(resMerch, merchantPin, tid);
         doLogin(res, tid, printIntern, doTechInfo);
      } catch (PasswordExceptionPinpad e) {
         // Same recovery as for PasswordException, applied to the pinpad variant.
         ZvtPaymentResponse resMerch = new ZvtPaymentResponse(config, this);
         checkMerchantPins(resMerch, merchantPin, tid);
         doLogin(res, tid, printIntern, doTechInfo);
      } finally {
         // Runs on every exit, including an exception rethrown from a password retry.
         ZvtResponseHandler.startDiagnoseThreads(this);
      }

   }

   @Override
   public final TerminalInfo readSystemData(ZvtPaymentResponse res) throws PayException {
      String dataTLV = null;

      try {
         short[] settings = messageFactory.settingsRequest(config.getTerminalID());
         long timeout = 0L;
         boolean sendAck = true;
         sendCommand(res, settings, (short) timeout, sendAck, config.getLowBusyCounter());
         FinalMessage finalMsg = res.getStatusInfo();
         dataTLV = finalMsg.getAnyReceipt();
         systemSettings = new TerminalInfo(dataTLV);
      } catch (CommunicationException e) {
         // Only communication errors pass through handleCommunicationException before being rethrown. Other
         // PayExceptions propagate without it.
         handleCommunicationException();
         throw e;
      } finally {
         // The settings banner is logged only for a non-empty receipt, but the journal entry with
         // code 3328 below is written on every exit, success or failure.
         if (dataTLV != null && dataTLV.length() > 0) {
            Log.info("========== SETTINGS ==========");
            Log.info(FileUtil.LINE_SEPARATOR + dataTLV);
            Log.info("========== SETTINGS ==========");
         }

         String xmlMessage = JournalXmlBuilder.buildSettingsEntry((short) 3328, res);
         isoLayer.writeMerchantJournal(xmlMessage);
      }

      return systemSettings;
   }

   /**
    * Sends the reconciliation command using the high busy counter rather than the low one the
    * transactions use. It then logs any receipt as the current cash report and journals it with
    * code 1024.
    */
   public final void cancelOperation(ZvtPaymentResponse res) throws PayException {
      try {
         short[] error = messageFactory.reconciliationCommand(config.getTerminalID());
         long timeout = 0L;
         boolean sendAck = true;
         sendCommand(res, error, (short) timeout, sendAck, config.getHighBusyCounter());
      } catch (OnlineFailedException e) {
         throw e;
      } catch (CommunicationException e) {
         handleCommunicationException();
         throw e;
      } finally {
         // The receipt is logged and the journal entry written whether the command succeeded or
         // threw.
         FinalMessage finalMsg = res.getStatusInfo();
         String report;
         if ((report = finalMsg.getAnyReceipt()) != null && report.length() > 0) {
            Log.info("========== CURRENT CASH REPORT ==========");
            Log.info(FileUtil.LINE_SEPARATOR + report);
            Log.info("========== CURRENT CASH REPORT ==========");
         }

         String xmlMessage = JournalXmlBuilder.buildEntry((short) 1024, res, null);
         isoLayer.writeMerchantJournal(xmlMessage);
      }

   }

   @Override
   public final TransactionFlags pay(ZvtPaymentResponse res, PayProperties props) throws PayException {
      TransactionFlags flags = new TransactionFlags();
      if (props.getNightService() != null) {
         props.getNightService().booleanValue();
      }

      // enabled is fixed to false here. So the timeout is 0, an ACK is sent, the COMMITTED
      // branch runs and the handler is released in finally.
      flags.enabled = false;
      props.getPaymentType();

      try {
         // The status is reset to IDLE before the command, so a status left by an earlier
         // transaction does not carry into this one.
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
         short[] payboard = messageFactory.payCommand(config.getCurrency(), props);
         long timeout = flags.enabled ? 3L : 0L;
         boolean sendAck = !flags.enabled;
         sendCommand(res, payboard, (short) timeout, sendAck, config.getLowBusyCounter());
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         if (flags.enabled) {
            terminal.sendData(CommandCodes.commandCode35);
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
         } else {
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
            writeJournalEntry((short) 512, res, props, false);
         }
      } catch (AbortException e) {
         // An AbortException rolls the status back and is rethrown without a journal entry.
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
         throw e;
      } catch (UserAbortException e) {
         // A UserAbortException is rethrown with no status change in this method and no journal
         // entry.
         throw e;
      } catch (NetdiagnoseNeededException e) {
         // The netdiagnose and last-offline cases count as completed: the status becomes
         // COMMITTED, a static flag is set and the flags are returned normally. Neither branch
         // writes a journal entry.
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setDiagnoseNeeded(true);
      } catch (LastOfflineTransactionException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setCashCropNeeded(true);
      } catch (CashCropNeededException e) {
         // The journal entry is written and the cash crop flag set before the original exception
         // is replaced by a CashCropRunningException with code 20, which carries the terminal
         // reply from e.getAntwort().
         writeJournalEntry((short) 512, res, props, false);
         FinalMessage.setCashCropNeeded(true);
         throw new CashCropRunningException(20, "Die Zahlung konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wurde.", e.getAntwort());
      } catch (TimeoutException e) {
         writeJournalEntry((short) 512, res, props, false);
         // If handleTimeout returns without throwing, the flags are returned normally. The same
         // holds for handleTerminalBusy below.
         handleTimeout(res);
      } catch (TerminalBusyException e) {
         writeJournalEntry((short) 512, res, props, false);
         handleTerminalBusy(res);
      } catch (NoAckException e) {
         // NoAckException and CommandException are caught ahead of CommunicationException, so they
         // are journaled and rethrown without calling handleCommunicationException.
         writeJournalEntry((short) 512, res, props, false);
         throw e;
      } catch (CommandException e) {
         writeJournalEntry((short) 512, res, props, false);
         throw e;
      } catch (CommunicationException e) {
         writeJournalEntry((short) 512, res, props, false);
         handleCommunicationException();
         throw e;
      } finally {
         // enabled is never true here, so the diagnose threads start on every exit, including
         // exceptions being rethrown.
         if (!flags.enabled) {
            ZvtResponseHandler.startDiagnoseThreads(this);
         }

      }

      return flags;
   }

   @Override
   public final TransactionFlags refund(ZvtPaymentResponse res, PayProperties props) throws PayException {
      TransactionFlags flags = new TransactionFlags();
      if (props.getNightService() != null) {
         props.getNightService().booleanValue();
      }

      flags.enabled = false;
      props.getPaymentType();

      try {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
         short[] payboard = messageFactory.refundCommand(config.getTerminalID(), config.getCurrency(), props);
         long timeout = flags.enabled ? 3L : 0L;
         boolean sendAck = !flags.enabled;
         sendCommand(res, payboard, (short) timeout, sendAck, config.getLowBusyCounter());
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         if (flags.enabled) {
            terminal.sendData(CommandCodes.commandCode35);
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
         } else {
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
            writeJournalEntry((short) 768, res, props, false);
         }
      } catch (AbortException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
         throw e;
      } catch (UserAbortException e) {
         throw e;
      } catch (NetdiagnoseNeededException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setDiagnoseNeeded(true);
      } catch (LastOfflineTransactionException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setCashCropNeeded(true);
      } catch (CashCropNeededException e) {
         writeJournalEntry((short) 768, res, props, false);
         FinalMessage.setCashCropNeeded(true);
         // Unlike pay, this CashCropRunningException carries null instead of the terminal reply.
         throw new CashCropRunningException(20, "Die Gutschrift konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wurde.", null);
      } catch (TimeoutException e) {
         writeJournalEntry((short) 768, res, props, false);
         handleTimeout(res);
      } catch (TerminalBusyException e) {
         writeJournalEntry((short) 768, res, props, false);
         handleTerminalBusy(res);
      } catch (NoAckException e) {
         writeJournalEntry((short) 768, res, props, false);
         throw e;
      } catch (CommandException e) {
         writeJournalEntry((short) 768, res, props, false);
         throw e;
      } catch (CommunicationException e) {
         writeJournalEntry((short) 768, res, props, false);
         handleCommunicationException();
         throw e;
      } finally {
         if (!flags.enabled) {
            ZvtResponseHandler.startDiagnoseThreads(this);
         }

      }

      return flags;
   }

   @Override
   public final TransactionFlags reserve(ZvtPaymentResponse res, PayProperties props) throws PayException {
      TransactionFlags flags = new TransactionFlags();
      if (props.getNightService() != null) {
         props.getNightService().booleanValue();
      }

      flags.enabled = false;
      props.getPaymentType();

      try {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
         short[] payboard = messageFactory.reserveCommand(config.getCurrency(), props);
         long timeout = flags.enabled ? 3L : 0L;
         boolean sendAck = !flags.enabled;
         sendCommand(res, payboard, (short) timeout, sendAck, config.getLowBusyCounter());
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         if (flags.enabled) {
            terminal.sendData(CommandCodes.commandCode35);
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
         } else {
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
            writeJournalEntry((short) 4352, res, props, false);
         }
      } catch (AbortException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
         throw e;
      } catch (UserAbortException e) {
         throw e;
      } catch (NetdiagnoseNeededException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setDiagnoseNeeded(true);
      } catch (LastOfflineTransactionException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setCashCropNeeded(true);
      } catch (CashCropNeededException e) {
         writeJournalEntry((short) 4352, res, props, false);
         FinalMessage.setCashCropNeeded(true);
         throw new CashCropRunningException(20, "Die Reservierung konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wurde.", null);
      } catch (TimeoutException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleTimeout(res);
      } catch (TerminalBusyException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleTerminalBusy(res);
      } catch (NoAckException e) {
         writeJournalEntry((short) 4352, res, props, false);
         throw e;
      } catch (CommandException e) {
         writeJournalEntry((short) 4352, res, props, false);
         throw e;
      } catch (CommunicationException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleCommunicationException();
         throw e;
      } finally {
         if (!flags.enabled) {
            ZvtResponseHandler.startDiagnoseThreads(this);
         }

      }

      return flags;
   }

   @Override
   public final TransactionFlags bookReservation(ZvtPaymentResponse res, PayProperties props) throws PayException {
      TransactionFlags flags = new TransactionFlags();
      if (props.getNightService() != null) {
         props.getNightService().booleanValue();
      }

      flags.enabled = false;
      props.getPaymentType();

      try {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
         short[] payboard = messageFactory.bookReservationCommand(config.getCurrency(), props);
         long timeout = flags.enabled ? 3L : 0L;
         boolean sendAck = !flags.enabled;
         sendCommand(res, payboard, (short) timeout, sendAck, config.getLowBusyCounter());
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         if (flags.enabled) {
            terminal.sendData(CommandCodes.commandCode35);
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
         } else {
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
            writeJournalEntry((short) 4352, res, props, false);
         }
      } catch (AbortException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
         throw e;
      } catch (UserAbortException e) {
         throw e;
      } catch (NetdiagnoseNeededException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setDiagnoseNeeded(true);
      } catch (LastOfflineTransactionException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setCashCropNeeded(true);
      } catch (CashCropNeededException e) {
         writeJournalEntry((short) 4352, res, props, false);
         FinalMessage.setCashCropNeeded(true);
         throw new CashCropRunningException(20, "Die Buchung der Reservierung konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wurde.", null);
      } catch (TimeoutException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleTimeout(res);
      } catch (TerminalBusyException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleTerminalBusy(res);
      } catch (NoAckException e) {
         writeJournalEntry((short) 4352, res, props, false);
         throw e;
      } catch (CommandException e) {
         writeJournalEntry((short) 4352, res, props, false);
         throw e;
      } catch (CommunicationException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleCommunicationException();
         throw e;
      } finally {
         if (!flags.enabled) {
            ZvtResponseHandler.startDiagnoseThreads(this);
         }

      }

      return flags;
   }

   @Override
   public final TransactionFlags bookPayment(ZvtPaymentResponse res, PayProperties props) throws PayException {
      TransactionFlags flags = new TransactionFlags();
      if (props.getNightService() != null) {
         props.getNightService().booleanValue();
      }

      flags.enabled = false;
      props.getPaymentType();

      try {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
         short[] payboard = messageFactory.bookPaymentCommand(config.getCurrency(), props);
         long timeout = flags.enabled ? 3L : 0L;
         boolean sendAck = !flags.enabled;
         sendCommand(res, payboard, (short) timeout, sendAck, config.getLowBusyCounter());
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         if (flags.enabled) {
            terminal.sendData(CommandCodes.commandCode35);
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
         } else {
            setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
            writeJournalEntry((short) 4352, res, props, false);
         }
      } catch (AbortException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
         throw e;
      } catch (UserAbortException e) {
         throw e;
      } catch (NetdiagnoseNeededException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setDiagnoseNeeded(true);
      } catch (LastOfflineTransactionException e) {
         setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
         FinalMessage finalMsg = res.getStatusInfo();
         finalMsg.isVerified();
         finalMsg.isSigned();
         FinalMessage.setCashCropNeeded(true);
      } catch (CashCropNeededException e) {
         writeJournalEntry((short) 4352, res, props, false);
         FinalMessage.setCashCropNeeded(true);
         throw new CashCropRunningException(20, "Die Buchung der Reservierung konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wurde.", null);
      } catch (TimeoutException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleTimeout(res);
      } catch (TerminalBusyException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleTerminalBusy(res);
      } catch (NoAckException e) {
         writeJournalEntry((short) 4352, res, props, false);
         throw e;
      } catch (CommandException e) {
         writeJournalEntry((short) 4352, res, props, false);
         throw e;
      } catch (CommunicationException e) {
         writeJournalEntry((short) 4352, res, props, false);
         handleCommunicationException();
         throw e;
      } finally {
         if (!flags.enabled) {
            ZvtResponseHandler.startDiagnoseThreads(this);
         }

      }

      return flags;
   }

   @Override
   public final void handleGoodsIssue(PayProperties props, ZvtPaymentResponse res) {
   }

   @Override
   public final synchronized void processPayment(PayProperties payProperties, PaymentMessage message, boolean suppressFutureTransaction) throws PayException {
      // The message must be a ZvtPaymentResponse. Any other type throws ClassCastException before
      // anything is journaled.
      ZvtPaymentResponse resCache = (ZvtPaymentResponse)message;
      // The journal entry is written first, using 512 for a payment and 768 otherwise (the same
      // codes pay and refund use), so it exists even if the reversal below throws.
      writeJournalEntry(payProperties.isPayment() ? (short) 512 : (short) 768, resCache, payProperties, false);

      try {
         // When suppressFutureTransaction is true the reversal is skipped and only markFinished
         // runs.
         if (!suppressFutureTransaction) {
            reverseLastTransaction(resCache, payProperties, resCache);
         }

         // Reached only if the reversal returned normally; if it throws a PayException, the
         // message is left unmarked.
         message.markFinished(true);
      } finally {
         // Both threads are launched on every exit, whether the method succeeds or throws.
         RemovalProtectionStubThread.launch(this);
         ZvtResponseHandler.startDiagnoseThreads(this);
      }

   }
}
