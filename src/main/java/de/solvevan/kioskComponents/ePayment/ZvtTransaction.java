/*
 * Drives a ZVT EFT device for the pay-terminal operations. Most operations take the device lock
 * with lockDevice(1, 10) and create a ZvtPaymentResponse bound to the listener, the configuration
 * and the device. They then issue one device command and copy the handler's status info into a
 * result or the caller's PayMedia. The five payment operations store their handler in
 * currentHandler and, on enabled flags, return a PayTransactionImpl with the device still locked.
 * confirmTransaction and reverseTransaction later act on that handler, and only reverseTransaction
 * unlocks. Every other operation that locks unlocks in a finally block and keeps its handler
 * local.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.ChipCard;
import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.MerchantJournalException;
import de.solvevan.kioskComponents.ePayment.exception.ParameterException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

public class ZvtTransaction extends AbstractPayTerminal {

  /**
   * Held per instance; confirmTransaction and reverseTransaction act on whichever handler the
   * last authorize, sale, refund, preAuthorize or completePreAuth on this instance created.
   */
  private ZvtPaymentResponse currentHandler = null;
  private ZVTEFTDevice eftDevice = null;

  /**
   * An eftDevice of any other class, or null, fails the instanceof test and raises ConfigException
   * 31 before the cast, so the cast cannot throw.
   */
  public ZvtTransaction(AbstractEFTDevice eftDevice, DeviceConfiguration terminalConfig) throws CommunicationException, ConfigException {
    super(terminalConfig);
    if(!(eftDevice instanceof ZVTEFTDevice)) {
      throw new ConfigException(31, "Unable to create an instance of ZVTTransaction. Given eftDevice is not of the expected class.");
    }
    Log.debug("\tnew ZVTTransaction");
    this.eftDevice = (ZVTEFTDevice) eftDevice;
  }

  /**
   * The lock is taken before the try, so a failing lockDevice is not followed by an unlock. After
   * unlocking, a PayException is rethrown as is and any other Throwable is wrapped in one. The
   * finally block copies the status info into paymentMedia on success and failure alike, before
   * any exception leaves. With flags.enabled the device stays locked for the returned transaction;
   * otherwise it is unlocked and null is returned.
   */
  @Override
  public final PayTransactionImpl authorize(PayProperties tp, PayMessageListener ml, PayMedia paymentMedia) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException {
    eftDevice.lockDevice(1, 10);
    TransactionFlags flags = null;
    currentHandler = new ZvtPaymentResponse(ml, this.config, eftDevice);
    try {
      flags = eftDevice.pay(currentHandler, tp);
    }
    catch(PayException e) {
      ZVTEFTDevice.unlockDevice();
      throw e;
    }
    catch(Throwable t) {
      eftDevice.unlockDevice();
      throw new PayException(t);
    }
    finally {
      if(currentHandler != null) {
        paymentMedia.set(currentHandler.getStatusInfo());
      }
    }
    if(flags.enabled) {
      return new PayTransactionImpl(this, tp, ml);
    }
    eftDevice.unlockDevice();
    return null;
  }

  /**
   * Sends the same pay command as authorize, with the same lock, exception and status-copy rules.
   */
  @Override
  public final PayTransactionImpl sale(PayProperties tp, PayMessageListener ml, PayMedia paymentMedia) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException {
    eftDevice.lockDevice(1, 10);
    TransactionFlags flags = null;
    currentHandler = new ZvtPaymentResponse(ml, this.config, eftDevice);
    try {
      flags = eftDevice.pay(currentHandler, tp);
    }
    catch(PayException e) {
      eftDevice.unlockDevice();
      throw e;
    }
    catch(Throwable t) {
      eftDevice.unlockDevice();
      throw new PayException(t);
    }
    finally {
      if(currentHandler != null) {
        paymentMedia.set(currentHandler.getStatusInfo());
      }
    }
    if(flags.enabled) {
      return new PayTransactionImpl(this, tp, ml);
    }
    eftDevice.unlockDevice();
    return null;
  }

  /**
   * Same lock, exception and return rules as authorize; only the device command differs.
   */
  @Override
  public final PayTransactionImpl refund(PayProperties tp, PayMessageListener ml, PayMedia paymentMedia) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException {
    eftDevice.lockDevice(1, 10);
    TransactionFlags flags = null;
    currentHandler = new ZvtPaymentResponse(ml, this.config, eftDevice);
    try {
      // Refunds go through refund, not pay.
      flags = eftDevice.refund(currentHandler, tp);
    }
    catch(PayException e) {
      eftDevice.unlockDevice();
      throw e;
    }
    catch(Throwable t) {
      eftDevice.unlockDevice();
      throw new PayException(t);
    }
    finally {
      if(currentHandler != null) {
        paymentMedia.set(currentHandler.getStatusInfo());
      }
    }
    if(flags.enabled) {
      return new PayTransactionImpl(this, tp, ml);
    }
    eftDevice.unlockDevice();
    return null;
  }

  /**
   * Same rules as authorize, with reserve as the device command.
   */
  @Override
  public final PayTransactionImpl preAuthorize(PayProperties tp, PayMessageListener ml, PayMedia paymentMedia) throws PayException, CommandException, CommunicationException, ResourceLockedException, MerchantJournalException {
    eftDevice.lockDevice(1, 10);
    TransactionFlags flags = null;
    currentHandler = new ZvtPaymentResponse(ml, this.config, eftDevice);
    try {
      flags = eftDevice.reserve(currentHandler, tp);
    }
    catch(PayException e) {
      eftDevice.unlockDevice();
      throw e;
    }
    catch(Throwable t) {
      eftDevice.unlockDevice();
      throw new PayException(t);
    }
    finally {
      if(currentHandler != null) {
        paymentMedia.set(currentHandler.getStatusInfo());
      }
    }
    if(flags.enabled) {
      return new PayTransactionImpl(this, tp, ml);
    }
    eftDevice.unlockDevice();
    return null;
  }

  @Override
  public final PayTransactionImpl completePreAuth(PayProperties tp, PayMessageListener ml, PayMedia paymentMedia) throws PayException {
    // Checked before the lock, so a missing flag fails with ParameterException 17 without touching
    // the device. It also keeps the Boolean unboxing below from failing.
    if(tp.isGiroOrMaestro() == null) {
      throw new ParameterException(17, "Argument 'isGiroMaestro' must not be null in ZVT protocol.");
    }
    eftDevice.lockDevice(1, 10);
    TransactionFlags flags = null;
    currentHandler = new ZvtPaymentResponse(ml, this.config, eftDevice);
    try {
      // true goes to bookReservation, false to bookPayment.
      if(tp.isGiroOrMaestro()) { //true for GiroMaestro
        flags = eftDevice.bookReservation(currentHandler, tp);
      }
      else {
        flags = eftDevice.bookPayment(currentHandler, tp);
      }
    }
    catch(PayException e) {
      eftDevice.unlockDevice();
      throw e;
    }
    catch(Throwable t) {
      eftDevice.unlockDevice();
      throw new PayException(t);
    }
    finally {
      if(currentHandler != null) {
        paymentMedia.set(currentHandler.getStatusInfo());
      }
    }
    if(flags.enabled) {
      return new PayTransactionImpl(this, tp, ml);
    }
    eftDevice.unlockDevice();
    return null;
  }

  /**
   * Neither locks nor unlocks. It passes the handler the last payment operation stored, which is
   * null if none has run on this instance.
   */
  @Override
  public final void confirmTransaction(PayProperties tp) throws PayException {
    eftDevice.handleGoodsIssue(tp, currentHandler);
  }

  /**
   * On both the failure and the normal path, the status info is copied and the device unlocked
   * only when a handler exists and is not finished. A finished handler, or no prior payment,
   * leaves the lock as it is. The throwable is rethrown unchanged after that cleanup.
   */
  @Override
  public final void reverseTransaction(PayProperties tp, boolean tenantPointReverse, PayMedia paymentMedia) throws PayException {
    try {
      eftDevice.processPayment(tp, currentHandler, tenantPointReverse);
    }
    catch(Throwable t) {
      if(currentHandler != null) {
        paymentMedia.set(currentHandler.getStatusInfo());
      }
      if(currentHandler != null && !currentHandler.isFinished()) {
        eftDevice.unlockDevice();
      }
      throw t;
    }
    if(currentHandler != null) {
      paymentMedia.set(currentHandler.getStatusInfo());
    }
    if(currentHandler != null && !currentHandler.isFinished()) {
      eftDevice.unlockDevice();
    }
  }

  /**
   * The unlock in finally runs even when login throws. printText and updateFirmware call this only
   * while they do not hold the lock themselves.
   */
  @Override
  public final void initialize(PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.login(handler);
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * Logs off with a local handler, so currentHandler stays with any pending payment.
   */
  @Override
  public final void close(PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.logoff(handler);
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * Always returns null; the lock is still taken and released around it.
   */
  @Override
  public final ChipCard readChipCard(short account, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      return null;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * Like readChipCard, returns null between a lock and an unlock.
   */
  @Override
  public final MagneticCard readMagneticCard(PayMessageListener ml, short account) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      return null;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  @Override
  public final PayResult getOperationResult(short command, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      // maps the requested result type to the terminal's diagnosis code
      int cmd;
      // Example: command 2 becomes code 3. Any value outside 0 to 3, such as 7, falls to the
      // default and gets code 2, the same as command 1.
      switch(command) {
        case 0:
          cmd = 1;
          break;
        case 1:
          cmd = 2;
          break;
        case 2:
          cmd = 3;
          break;
        case 3:
          cmd = 4;
          break;
        default:
          cmd = 2;
          break;
      }
      eftDevice.diagnose(handler, (short) cmd, null);
      PayResult result = new PayResult();
      result.set(handler.getStatusInfo());
      return result;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  @Override
  public final PayResultSales getSalesReport(boolean onlyCurrentDay, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      PayResultSales result = new PayResultSales();
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      // true sends reconciliation and false sends turnoverTotals; either one fills the handler
      // whose status becomes the result.
      if(onlyCurrentDay) {
        eftDevice.reconciliation(handler);
      }
      else {
        eftDevice.turnoverTotals(handler);
      }
      result.set(handler.getStatusInfo());
      return result;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  @Override
  public final PayFirmwareSettings getFirmwareSettings(PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      TerminalInfo tsData = eftDevice.readSystemData(handler);
      PayFirmwareSettings result = new PayFirmwareSettings();
      result.set(handler.getStatusInfo());
      // The result takes both the handler's status info and the TerminalInfo that readSystemData
      // returned.
      result.set(tsData);
      return result;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * Resets the terminal under the lock, then waits and logs in again. The unlock comes before the
   * waiting because initialize takes the lock itself on every attempt.
   */
  @Override
  public final void updateFirmware(PayMessageListener pml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse response = new ZvtPaymentResponse(pml, this.config, eftDevice);
      eftDevice.reset(response);
    }
    finally {
      eftDevice.unlockDevice();
    }
    Log.debug("sleeping 30 sec after resetting EFT ...");
    // Sleeps 30 s, then makes up to 18 login attempts 5 s apart, which is at most 115 s of
    // sleeping in all. After the 18th failure the method throws its PayException.
    DataConverter.sleepMillis(30000L);
    int counter = 0;
    while(counter < 18) {
      try {
        initialize(pml);
        return;
      }
      catch(PayException e) {
        // Checking counter + 1 makes the 18th failure (counter 17) throw at once instead of
        // sleeping again, so the while condition never ends the loop on its own.
        if(counter + 1 >= 18) {
          throw e;
        }
        Log.debug("try again in 5 sec (" + (counter+ 1) + "/18 times)...");
        DataConverter.sleepMillis(5000L);
        counter++;
      }
    }
  }

  /**
   * Sends changePassword with a null password under the lock; the cast fixes the argument's static
   * type as String.
   */
  @Override
  public final void closeBatch(PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.changePassword(handler, (String) null);
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * Passes the message text to sendTokens with a handler that is not kept.
   */
  @Override
  public final void showMessage(String message, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      eftDevice.sendTokens(new ZvtPaymentResponse(ml, this.config, eftDevice), message);
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * Runs initialSetup and returns the handler's status. Unlike getSalesReport(true), no
   * reconciliation command is sent here.
   */
  @Override
  public final PayResult reconcile(PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.initialSetup(handler);
      PayResult result = new PayResult();
      result.set(handler.getStatusInfo());
      return result;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * The message argument goes to pinLogin unchanged.
   */
  @Override
  public final void setLanguage(String message, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.pinLogin(handler, message);
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * Takes no lock, since the device is not contacted.
   */
  @Override
  public final String getVersion(PayMessageListener ml) throws CommandException, CommunicationException, ResourceLockedException, MerchantJournalException, ConfigException {
    //not applicable for ZVT:
    return null;
  }

  @Override
  public final PayResult printText(String chequeNo, PayMessageListener ml) throws PayException {
    // The previous setting is saved so the finally block can tell whether it was switched.
    // Example: with the internal printer off, the setting becomes true, initialize runs and the
    // text prints; finally then restores false and initializes again. With it already on,
    // initialize never runs.
    boolean currentPrinterSetting = config.getUseInternalPrinter();
    if(!config.getUseInternalPrinter()) {
      // we force the use of the EFT internal printer and change this at the end of this method again to the
      // previous state ...
      config.setUseInternalPrinter(true);
      try {
        initialize(ml);
      }
      catch(PayException e) {
        // reset config, if initialize() failed ...
        config.setUseInternalPrinter(false);
        throw e;
      }
    }
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.printText(handler, chequeNo);
      PayResult result = new PayResult();
      result.set(handler.getStatusInfo());
      return result;
    }
    finally {
      eftDevice.unlockDevice();
      // Unlocking comes first because the restoring initialize takes the lock itself. A
      // PayException from that initialize leaves the finally block in place of the print result or
      // of any exception already in flight.
      if(this.config.getUseInternalPrinter() != currentPrinterSetting) {
        // reset setting to the previous state ...
        this.config.setUseInternalPrinter(currentPrinterSetting);
        // and initialize again ...
        initialize(ml);
      }
    }
  }

  @Override
  public final PayResult printReceipt2(ReceiptType type, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.printReceipt(handler, type);
      PayResult result = new PayResult();
      result.set(handler.getStatusInfo());
      return result;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * from and to are passed to printReceiptRange as given, null included.
   */
  @Override
  public final PayResult printReceiptCopy(Integer from, Integer to, ReceiptType type, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.printReceiptRange(handler, from, to, type);
      PayResult result = new PayResult();
      result.set(handler.getStatusInfo());
      return result;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * Runs selfTest and returns the resulting status info.
   */
  @Override
  public final PayResult getStatusInfo(PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.selfTest(handler);
      PayResult result = new PayResult();
      result.set(handler.getStatusInfo());
      return result;
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * The six limits go to configure in the order they arrive.
   */
  @Override
  public final void setLimits(int lowLimit, int midLimit, int highLimit, int offlineLimit, int gwLimit, int ppLimit, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.configure(handler, lowLimit, midLimit, highLimit, offlineLimit, gwLimit, ppLimit);
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

  /**
   * The two passwords go to changeMerchantPin, old first.
   */
  @Override
  public final void setParameter(String oldPasswd, String newPasswd, PayMessageListener ml) throws PayException {
    eftDevice.lockDevice(1, 10);
    try {
      ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
      eftDevice.changeMerchantPin(handler, oldPasswd, newPasswd);
    }
    finally {
      eftDevice.unlockDevice();
    }
  }

	@Override
	public final PayResult checkBalance(PayProperties tp, PayMessageListener ml, PayMedia paymentMedia) throws PayException {
		// Sends reversal with a local handler, leaving currentHandler untouched. Unlike the
		// payment operations, it always unlocks in finally, after copying the status into
		// paymentMedia. The PayException catch only rethrows; other throwables are wrapped. The
		// returned PayResult carries the same status info again.
		eftDevice.lockDevice(1, 10);
		ZvtPaymentResponse handler = new ZvtPaymentResponse(ml, this.config, eftDevice);
		try {
			eftDevice.reversal(handler, tp);
		}
		catch(PayException e) {
			throw e;
		}
		catch(Throwable t) {
			throw new PayException(t);
		}
		finally {
			paymentMedia.set(handler.getStatusInfo());
			eftDevice.unlockDevice();
		}
		PayResult result = new PayResult();
		result.set(handler.getStatusInfo());
		return result;
	}
}
