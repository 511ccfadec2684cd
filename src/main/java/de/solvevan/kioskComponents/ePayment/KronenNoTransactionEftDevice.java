/*
 * Runs a single payment on a ZVT terminal. It builds the request from the terminal ID and props,
 * sends it with the inherited sendCommand, marks the goods-issue status COMMITTED and journals it
 * with code 512. Failures are journaled and then rethrown or handed to the inherited timeout, busy
 * and communication handlers. The two cash-crop cases launch a CashCropThread instead of setting a
 * flag.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CashCropNeededException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropRunningException;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.LastOfflineTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.NoAckException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

public final class KronenNoTransactionEftDevice extends EftDevice {
   /**
    * Only forwards to EftDevice; the messageFactory used in pay is the inherited field.
    */
   public KronenNoTransactionEftDevice(AbstractDriver abstractDriver, TerminalIdentity driverEx) throws CommunicationException {
      super(abstractDriver, driverEx);
      Log.debug("\tnew KRONENoTransactionEFTDevice");
   }

   @Override
   public final TransactionFlags pay(ZvtTerminalMessage message, PayProperties props) throws PayException {
      TransactionFlags flags = new TransactionFlags();
      if (props.getNightService() != null) {
         props.getNightService().booleanValue();
      }

      flags.enabled = false;
      props.getPaymentType();

      try {
         this.setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
         short[] request = this.messageFactory.paymentRequest(this.config.getTerminalID(), props);
         long timeout = flags.enabled ? 3L : 0L;
         boolean sendAck = !flags.enabled;
         // With enabled false the timeout is 0 and an ACK
         // is sent.
         this.sendCommand(message, request, (short)timeout, sendAck, this.config.getLowBusyCounter());
         FinalMessage finalMsg = message.getResponse();
         finalMsg.isVerified();
         finalMsg.isSigned();
         if (flags.enabled) {
            this.setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
         } else {
            this.setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
            this.sendJournal((short)512, message, props, false);
         }
      } catch (LastOfflineTransactionException e) {
         // A last offline transaction is treated as a success: no journal entry is written, the
         // status stays at IDLE, a cash crop thread is launched and the flags are returned.
         FinalMessage finalMsg = message.getResponse();
         finalMsg.isVerified();
         finalMsg.isSigned();
         CashCropThread.launch(this);
      } catch (CashCropNeededException e) {
         this.sendJournal((short)512, message, props, false);
         // The thread is launched before the CashCropRunningException is thrown, so it is already
         // running when the caller sees the exception.
         CashCropThread.launch(this);
         throw new CashCropRunningException(20, "Die Zahlung konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wird.", null);
      } catch (TimeoutException e) {
         this.sendJournal((short)512, message, props, false);
         this.handleTimeoutAfterPay(message);
      } catch (TerminalBusyException e) {
         this.sendJournal((short)512, message, props, false);
         this.handleBusyAfterPay(message);
      } catch (NoAckException e) {
         this.sendJournal((short)512, message, props, false);
         throw e;
      } catch (CommandException e) {
         this.sendJournal((short)512, message, props, false);
         throw e;
      } catch (CommunicationException e) {
         this.sendJournal((short)512, message, props, false);
         // Only this branch calls handleCommError. NoAck and Command exceptions are caught earlier
         // and skip it.
         this.handleCommError();
         throw e;
      }

      return flags;
   }
}
