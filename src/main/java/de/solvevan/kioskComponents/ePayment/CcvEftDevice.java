/*
 * Adapts the ZVT card terminal device with its own startup sequence and refund flow. initialSetup
 * runs four preparation calls in order, each allowed to fail quietly, and then initializeTerminal.
 * refund builds a command block from the device settings and sends it. It then maps each outcome
 * to a goods-issue status, a journal entry, a static FinalMessage flag or a rethrow.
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
import de.solvevan.kioskComponents.ePayment.exception.NoPaymentException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.kioskComponents.ePayment.exception.UserAbortException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

public class CcvEftDevice extends ZVTEFTDevice {
	
	private DeviceSettings settings = null;
	
	public CcvEftDevice(AbstractDriver c, DeviceSettings c_) {
		super(c, c_);
		Log.debug("	new CCVEFTDevice");
		settings = c_;
	}
	

	
	/**
	 * Each setup step has its own try, so a failure in one does not skip the next.
	 * initializeTerminal still runs unless initialize or pinLogin throws something other than
	 * NoPaymentException or CommandException.
	 */
	@Override
	public final void initialSetup(ZvtPaymentResponse c) throws PayException {
		try {
			initialize();
		} catch (NoPaymentException e) {
		} catch (CommandException e) {
		}


		try {
			pinLogin(new ZvtPaymentResponse(config, this), config.getDisplayLanguage());
		} catch (NoPaymentException e) {
		} catch (CommandException e) {
		}
		try {
			// Two password changes run back to back: first to the fixed string 00000000, then to
			// the configured terminal ID. A PayException from either is dropped and the next step
			// still runs.
			changePassword(new ZvtPaymentResponse(config, this), "00000000");
			// Wieso diese exception fangen und NICHTS machen?!

		} catch (PayException e) {
		}
		try {
			changePassword(new ZvtPaymentResponse(config, this), config.getTerminalID());
			// Wieso diese exception fangen und NICHTS machen?!

		} catch (PayException e) {
		}
		// Outside any try, so an exception from initializeTerminal reaches the caller.
		initializeTerminal(c);
	}
	

	

	 @Override
	 public final TransactionFlags refund(ZvtPaymentResponse c, PayProperties req) throws PayException {
	  TransactionFlags rslt = new TransactionFlags();
	  // the night service flag is read, but the refund always runs without it
	  if (req.getNightService() != null)
		  req.getNightService().booleanValue();
	  // With enabled false, sendCommand below gets request 0 and beep true, and the finally block
	  // starts the diagnose threads on every exit.
	  rslt.enabled = false;
	  req.getPaymentType();
	  try {
	   // Set to IDLE before the command, so an exit path below that sets no status leaves IDLE
	   // rather than the previous transaction's value.
	   setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
	   // The settings object builds the command block from the decrypted merchant PIN, the
	   // configured currency and the request.
	   short[] datablock = settings.refundCommand(this.config.getDecryptedMerchantPIN(), this.config.getCurrency(), req);
	   sendCommand(c, datablock, (rslt.enabled ? (short) 3 : (short) 0), !rslt.enabled, this.config.getLowBusyCounter());
	   FinalMessage data = c.getStatusInfo();
	   data.isVerified();
	   data.isSigned();
	   if (rslt.enabled)
	    setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
	   else {
	    setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
	    writeJournalEntry((short) 768, c, req, false);
	   }
	  } catch (AbortException e) {
	   // An abort marks the goods issue as rolled back before it propagates. A user abort, next,
	   // is rethrown without touching the status, which stays IDLE.
	   setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
	   throw e;
	  } catch (UserAbortException UAe) {
	   throw UAe;
	  } catch (NetdiagnoseNeededException re) {
	   // Diagnose-needed and last-offline outcomes both count as committed: a static FinalMessage
	   // flag is raised and rslt is returned, so the caller sees no exception.
	   setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
	   FinalMessage md = c.getStatusInfo();
	   md.isVerified();
	   md.isSigned();
	   FinalMessage.setDiagnoseNeeded(true);
	   return rslt;
	  } catch (LastOfflineTransactionException se) {
	   setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
	   FinalMessage bundle = c.getStatusInfo();
	   bundle.isVerified();
	   bundle.isSigned();
	   FinalMessage.setCashCropNeeded(true);
	   return rslt;
	  } catch (CashCropNeededException re) {
	   // Journals the refund, raises the cash-cut flag and replaces the exception with a
	   // CashCropRunningException of code 20. Its German message says the refund failed because a
	   // cash cut is needed and has been started.
	   writeJournalEntry((short) 768, c, req, false);
	   FinalMessage.setCashCropNeeded(true);
	   throw new CashCropRunningException(20,
	     "Die Gutschrift konnte nicht durchgeführt werden. Es ist zunächst ein Kassenschnitt nötig, der gestartet wurde.",
	     null);
	  } catch (TimeoutException re) {
	   // Timeout and busy-terminal cases return normally after the journal entry and their
	   // handler, leaving the status IDLE.
	   writeJournalEntry((short) 768, c, req, false);
	   handleTimeout(c);
	   return rslt;
	  } catch (TerminalBusyException tbe) {
	   writeJournalEntry((short) 768, c, req, false);
	   handleTerminalBusy(c);
	   return rslt;
	  } catch (NoAckException ne) {
	   writeJournalEntry((short) 768, c, req, false);
	   throw ne;
	  } catch (CommandException ce) {
	   writeJournalEntry((short) 768, c, req, false);
	   throw ce;
	  } catch (CommunicationException ce) {
	   writeJournalEntry((short) 768, c, req, false);
	   handleCommunicationException();
	   throw ce;
	  } finally {
	   if (!rslt.enabled)
	    ZvtResponseHandler.startDiagnoseThreads(this);
	  }
	  return rslt;
	 }	 

}
