/*
 * KroneTransaction drives a KRONE EftDevice through the pay terminal operations. Nearly every
 * public method follows the same pattern: lock the device with lockDevice(1, 10), build a
 * ZvtTerminalMessage from the caller's listener and the config, run one device command, copy the
 * handler's response into a result or PayMedia, and unlock in a finally block. The transaction
 * starters (authorize, sale, refund, preAuthorize, completePreAuth) are the exception. When the
 * device reports an enabled status they return a PayTransactionImpl without unlocking, and they
 * keep their handler in currentHandler. confirmTransaction and reverseTransaction later act on
 * that stored handler, and reverseTransaction releases the lock only when the handler is not
 * finished.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.ChipCard;
import de.solvevan.kioskComponents.ePayment.card.HealthCard;
import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.MerchantJournalException;
import de.solvevan.kioskComponents.ePayment.exception.NoPaymentException;
import de.solvevan.kioskComponents.ePayment.exception.NotSupportedException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.ResourceLockedException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

/**
 * Pay terminal implementation for KRONE transactions. This
 * implementation automatically does the necessary acquire and release of the
 * lock for the KRONE device.
 * 
 */
public final class KroneTransaction extends AbstractPayTerminal {

  /**
   * Hold reference to current aktive message handler
   */
  private ZvtTerminalMessage currentHandler = null;

  /**
   * The KRONE EFT device used for all operations
   */
  private EftDevice device = null;

  /**
   * Construct an instance of the KRONE transaction.
   * 
   * @param device
   *          The device
   * @param config
   *          The configuration instance
   * @throws CommunicationException
   *           If the communication fails.
   * @throws ConfigException
   *           If the given device is not of the expected class.
   */
  public KroneTransaction(final AbstractEFTDevice device, final DeviceConfiguration config)
      throws CommunicationException, ConfigException {
    // config goes to the superclass, and every handler built below reads the inherited config
    // field.
    super(config);
    // Only an EftDevice is accepted. A null device also fails the instanceof test, so it ends in
    // the ConfigException too.
    if (device instanceof EftDevice) {
      Log.debug("\tnew KRONETransaction");
      this.device = (EftDevice) device;
    } else {
      throw new ConfigException(31,
          "Unable to create an instance of KRONETransaction. Given eftDevice is not "
              + "of the expected class.");
    }

  }

  /** {@inheritDoc} */
  @Override
  public final PayTransactionImpl authorize(final PayProperties props,
      final PayMessageListener messagelist, final PayMedia media)
          throws PayException, CommandException, CommunicationException,
          ResourceLockedException, MerchantJournalException {

    // The lock is taken before currentHandler is replaced. If lockDevice throws, the handler from
    // the previous transaction stays in place.
    device.lockDevice(1, 10);
    // confirmTransaction and reverseTransaction act on the handler the latest transaction start of
    // this instance stored here.
    currentHandler = new ZvtTerminalMessage(messagelist, config);

    TransactionFlags status = null;

    try {
      // If pay fails, the lock is released before the exception leaves the method. A PayException
      // is rethrown as is, and any other Throwable, Errors included, is wrapped in a new
      // PayException.
      status = device.pay(currentHandler, props);
    } catch (PayException e) {
      device.unlockDevice();
      throw e;
    } catch (Throwable t) {
      device.unlockDevice();
      throw new PayException(t);
    } finally {
      // fill response media
      if (currentHandler != null) {
        // The finally block runs on success and on failure, so the caller's media receives
        // whatever response the handler gathered, even from a failed pay call.
        media.set(currentHandler.getResponse());
      }
    }

    // An enabled status returns a transaction object while the device stays locked. Otherwise the
    // lock is released here and null is returned, so the caller cannot confirm or reverse
    // anything.
    if (status.enabled) {
      return new PayTransactionImpl(this, props, messagelist);
    }
    device.unlockDevice();
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public final PayTransactionImpl sale(final PayProperties props, 
      final PayMessageListener messagelist, final PayMedia media)
          throws PayException, CommandException, CommunicationException,
          ResourceLockedException, MerchantJournalException {
    // Same lock handling as authorize. This method also starts the device with pay.
    device.lockDevice(1, 10);

    // Replacing the handler means a later confirmTransaction or reverseTransaction acts on this
    // sale, not on any earlier transaction.
    currentHandler = new ZvtTerminalMessage(messagelist, config);

    TransactionFlags status = null;
    try {
      // Failure handling matches authorize: unlock, then rethrow the PayException or wrap any
      // other Throwable.
      status = device.pay(currentHandler, props);
    } catch (PayException e) {
      device.unlockDevice();
      throw e;
    } catch (Throwable t) {
      device.unlockDevice();
      throw new PayException(t);
    } finally {
      // fill response media
      if (currentHandler != null) {
        media.set(currentHandler.getResponse());
      }
    }

    // The device stays locked when a transaction is returned, and is unlocked with a null result
    // otherwise.
    if (status.enabled) {
      return new PayTransactionImpl(this, props, messagelist);
    }

    device.unlockDevice();
    return null;

  }

  /** {@inheritDoc} */
  @Override
  public final PayTransactionImpl refund(final PayProperties props,
      final PayMessageListener messagelist, final PayMedia media)
          throws PayException, CommandException, CommunicationException,
          ResourceLockedException, MerchantJournalException {
    device.lockDevice(1, 10);
    currentHandler = new ZvtTerminalMessage(messagelist, config);

    TransactionFlags status = null;
    try {
      // refund follows the authorize pattern but starts the device with startRefund instead of
      // pay.
      status = device.startRefund(currentHandler, props);
    } catch (PayException e) {
      device.unlockDevice();
      throw e;
    } catch (Throwable t) {
      device.unlockDevice();
      throw new PayException(t);

    } finally {
      if (currentHandler != null) {
        media.set(currentHandler.getResponse());
      }
    }

    // The lock is kept only when the refund status is enabled, and is released otherwise.
    if (status.enabled) {
      return new PayTransactionImpl(this, props, messagelist);
    }

    device.unlockDevice();
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public final PayTransactionImpl preAuthorize(final PayProperties props,
      final PayMessageListener messagelist, final PayMedia media)
          throws PayException, CommandException, CommunicationException,
          ResourceLockedException, MerchantJournalException {

    device.lockDevice(1, 10);
    currentHandler = new ZvtTerminalMessage(messagelist, config);

    TransactionFlags status = null;

    try {
      // preAuthorize starts the device with startPreAuthorization. Its lock, handler and media
      // handling are the same as authorize.
      status = device.startPreAuthorization(currentHandler, props);
    } catch (PayException e) {
      device.unlockDevice();
      throw e;
    } catch (Throwable t) {
      device.unlockDevice();
      throw new PayException(t);

    } finally {
      // fill response media
      if (currentHandler != null) {
        media.set(currentHandler.getResponse());
      }
    }

    if (status.enabled) {
      return new PayTransactionImpl(this, props, messagelist);
    }
    device.unlockDevice();
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public final PayTransactionImpl completePreAuth(final PayProperties props,
      final PayMessageListener messagelist, final PayMedia media)
          throws PayException, CommandException, CommunicationException,
          ResourceLockedException, MerchantJournalException {

    // The aid check runs before the lock is taken, so a missing aid throws
    // IllegalArgumentException without locking the device or replacing currentHandler.
    if (props.getAid() == null) {
      throw new IllegalArgumentException("Argument 'aid' must not be null in KRONE protocol.");
    }

    device.lockDevice(1, 10);
    currentHandler = new ZvtTerminalMessage(messagelist, config);
    TransactionFlags status = null;
    try {
      // startCompletePreAuth receives props including the aid checked above.
      status = device.startCompletePreAuth(currentHandler, props);
    } catch (PayException e) {
      device.unlockDevice();
      throw e;
    } catch (Throwable t) {
      device.unlockDevice();
      throw new PayException(t);
    } finally {
      // fill response media
      if (currentHandler != null) {
        media.set(currentHandler.getResponse());
      }
    }

    if (status.enabled) {
      return new PayTransactionImpl(this, props, messagelist);
    }
    device.unlockDevice();
    return null;
  }

  @Override
  public final void confirmTransaction(final PayProperties props) {
    // confirm acts on the handler from the most recent transaction start of this instance. If no
    // transaction has been started, currentHandler is still null and null is passed on.
    device.confirm(props, currentHandler);
  }

  /** {@inheritDoc} */
  @Override
  public final void reverseTransaction(final PayProperties props,
      final boolean isEFTFunction,
      final PayMedia media) throws PayException {
    try {
      // processPayment gets the stored handler and the isEFTFunction flag unchanged. Any exception
      // it throws still goes through the finally block below.
      device.processPayment(props, currentHandler, isEFTFunction);
    } finally {

      // Media is filled whether processPayment succeeds or throws. With no stored handler, media
      // is left untouched.
      if (currentHandler != null) {
        media.set(currentHandler.getResponse());
      }
      // The lock is released only when a handler exists and reports itself not finished. A
      // finished handler, or a null one, leaves the lock state as it is.
      if (currentHandler != null && !currentHandler.isFinished()) {
        device.unlockDevice();
      }
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void initialize(final PayMessageListener messagelist)
      throws PayException {
    device.lockDevice(1, 10);
    try {
      // A local handler is used, so currentHandler and any pending transaction stay unchanged.
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      device.initializeTerminal(handler);
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void close(final PayMessageListener messagelist) throws PayException {

    device.lockDevice(1, 10);

    try {
      // close uses its own local handler as well, and releases the lock even when closeTerminal
      // throws.
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      device.closeTerminal(handler);
    } finally {
      device.unlockDevice();
    }

  }

  /** {@inheritDoc} */
  @Override
  public final ChipCard readChipCard(final short cardType,
      final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);

    ChipCard card = null;
    try {
      // The handler's collected data is read after waitForCard and again after selectApplication,
      // so the same handler must be used for every step.
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // switch chipcard on
      device.openTransparent(handler, true);

      try {

        // wait for inserted card
        device.waitForCard(handler, (short) 20, true);

        // Characters 9 and 10 of the raw response are read as numeric codes. A raw response
        // shorter than ten characters makes charAt throw StringIndexOutOfBoundsException, and the
        // inner finally still closes the reader.
        String response = handler.getRawData();

        char char7 = response.charAt(9);
        short returnCode = (short) char7;

        // Code 132 means failure. The second code then picks the message: 98 gives the "not
        // inserted" text, and any other value gives the generic read error. Both throw
        // CommandException with the handler attached.
        if (returnCode == 132) {
          char char8 = response.charAt(10);
          short returnCodeAdd = (short) char8;
          if (returnCodeAdd == 98) {
            throw new CommandException(15,
                "No chipCard inserted after 30 seconds.",
                handler);
          } else {
            throw new CommandException(15,
                "Error occured while reading chipCard.", handler);
          }
        }

        // select the card application
        device.selectApplication(handler, (short) 2);

        // Only cardType 1 produces a card, a HealthCard built from the handler's data string. Any
        // other value throws IllegalArgumentException after the application was already selected,
        // and both finally blocks still run.
        switch (cardType) {
        case 1:
          card = new HealthCard(handler.getDataString().toCharArray());
          break;
        default:
          throw new IllegalArgumentException(
              "Argument cardType must be CARD_TYPE_HEALTH_INSURANCE.");
        }

      } finally {
        // The card read is ended before transparent mode is closed, and both run on every path out
        // of the inner try.
        device.endCardRead();

        // remove the healthcard on exception, too
        device.closeTransparent(handler, true, true);
      }

    } finally {
      device.unlockDevice();
    }
    return card;
  }

  /** {@inheritDoc} */
  @Override
  public final MagneticCard readMagneticCard(final PayMessageListener messagelist,
      final short track) throws PayException {

    device.lockDevice(1, 10);

    MagneticCard card = null;
    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);

      // switch card reader on
      device.openTransparent(handler, true);
      try {

        // The handler is reset before the track is read. readMagneticTrack takes no handler, so
        // nothing from this read is reported through it.
        handler.reset();

        // read the creditcard
        CreditCard creditCard = device.readMagneticTrack();

        // The CreditCard from the device is wrapped in a MagneticCard, which is returned only if
        // closing transparent mode also succeeds.
        card = new MagneticCard(creditCard);

      } finally {
        // remove the creditcard on exception, too
        // empty message handler for giving no feedback
        ZvtTerminalMessage securityHandler =
            new ZvtTerminalMessage(config);

        // Closing transparent mode uses a second handler built without the caller's listener. If
        // this close throws, the outer finally still unlocks the device.
        device.closeTransparent(securityHandler, true, true);
      }

    } finally {
      device.unlockDevice();
    }
    return card;
  }

  /** {@inheritDoc} */
  @Override
  public final PayResult getOperationResult(final short operationId,
      final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);

    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      int operationToken;
      // Ids 0 to 3 pass through unchanged, and every other id, negative ones included, falls back
      // to 1. For example, an operationId of 7 runs operation 1.
      switch (operationId) {
      case 0:
        operationToken = 0;
        break;
      case 1:
        operationToken = 1;
        break;
      case 2:
        operationToken = 2;
        break;
      case 3:
        operationToken = 3;
        break;
      default:
        operationToken = 1;
      }
      // runOperation gets null as its third argument. The result is built from the handler's
      // response once the call returns.
      device.runOperation(handler, (short) operationToken, null);
      PayResult result = new PayResult();
      result.set(handler.getResponse());
      return result;
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final PayResultSales getSalesReport(final boolean isTechnicalSalesReport,
      final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);
    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // true asks the device for the total report, and false for the detailed report. Both fill
      // the same handler.
      if (isTechnicalSalesReport) {
        device.getSalesReportTotal(handler);
      } else {
        device.getSalesReportDetail(handler);
      }

      PayResultSales result = new PayResultSales();
      result.set(handler.getResponse());
      return result;
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final PayFirmwareSettings getFirmwareSettings(final PayMessageListener messagelist)
      throws PayException {
    device.lockDevice(1, 10);

    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The result takes both the handler response and the TerminalInfo, set in that order.
      final TerminalInfo firmware = device.getTerminalInfo(handler);

      final PayFirmwareSettings result = new PayFirmwareSettings();
      result.set(handler.getResponse());
      result.set(firmware);
      return result;

    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void updateFirmware(final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);
    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The lock is released right after the reset. The 30 s pause below runs unlocked, and each
      // initialize attempt takes the lock again itself.
      device.resetEft(handler);
    } finally {
      device.unlockDevice();
    }

    // wait 30 sec while updating
    Log.debug("sleeping 30 sec after resetting EFT ...");
    // The pause is 30000 ms, taken before the first reinitialization attempt.
    DataConverter.sleepMillis(30000L);

    // reinitialize
    final int maxAttemps = 18;
    // Up to 18 attempts, 5 s apart. With the 30 s pause, a run where every attempt fails spends at
    // least 30 + 17 × 5 = 115 s. It then throws the PayException of the last attempt.
    for (int i = 0; i < maxAttemps; ++i) {
      try {
        // The loop ends at the first attempt that succeeds. Only PayException is caught, so any
        // other exception from initialize ends the update at once.
        initialize(messagelist);
        break;      
      } catch (PayException e) {
        // i + 1 counts the attempts made. When it reaches 18 the last PayException is rethrown
        // instead of sleeping again.
        if (i + 1 >= maxAttemps) {
          throw e;
        }
        Log.debug("try again in 5 sec (" + (i + 1) + "/" 
            + maxAttemps + " times)...");
        // Each failed attempt except the last waits 5000 ms before the next try.
        DataConverter.sleepMillis(5000L);
      }
    }

  }

  /** {@inheritDoc} */
  @Override
  public final void closeBatch(final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);

    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);

      // close batch
      device.closeBatch(handler);

    } catch (NoPaymentException e) {
      // no payments made => no batch to be closed
      ;
    } finally {
      device.unlockDevice();
    }

  }

  /** {@inheritDoc} */
  @Override
  public final void showMessage(final String message, final PayMessageListener messagelist)
      throws PayException {
    device.lockDevice(1, 10);

    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The message text goes to the device as given. The handler only relays the device's
      // messages to the listener.
      device.showMessage(handler, message);
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final PayResult reconcile(final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);

    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The reconcile result is built from the handler response gathered during device.reconcile.
      device.reconcile(handler);

      final PayResult result = new PayResult();
      result.set(handler.getResponse());
      return result;

    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void setLanguage(final String line, final PayMessageListener messagelist)
      throws PayException {

    device.lockDevice(1, 10);

    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The line argument is sent to the device through printLine. No language value is
      // interpreted in this method.
      device.printLine(handler, line);
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final String getVersion(final PayMessageListener messagelist)
      throws PayException {
    device.lockDevice(1, 10);

    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The terminal text is returned from inside the try, and the finally block still releases
      // the lock.
      return device.getTerminalText(handler);
    } finally {
      device.unlockDevice();
    }
  }

  /**
   * Not supported, because there is no voucher payment in the KRONE protocol.
   * 
   * @param voucher
   *          The voucher's barcode
   * @param messageList
   *          Needed by the handler to pass server messages to the caller
   * @return never returns normally
   * @throws CommandException
   * @throws CommunicationException
   * @throws ResourceLockedException
   * @throws MerchantJournalException
   * @throws ConfigException
   *           always, as the function is not supported
   */
  @Override
  public final PayResult printText(final String voucher,
      final PayMessageListener messageList) throws CommandException,
      CommunicationException, ResourceLockedException,
      MerchantJournalException, ConfigException {
    // The exception is thrown without locking the device or building a handler, whatever the
    // arguments are.
    throw new NotSupportedException(33, "Function: printReceipt(...)", null);
  }

  /** {@inheritDoc} */
  @Override
  public final PayResult printReceipt2(final ReceiptType receipt,
      final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);
    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The receipt type is passed to the device, and the response collected while printing
      // becomes the result.
      device.printReceipt(handler, receipt);

      PayResult result = new PayResult();
      result.set(handler.getResponse());
      return result;
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final PayResult printReceiptCopy(final Integer receiptNumberFrom,
      final Integer receiptNumberTo, final ReceiptType receipt, 
      final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);
    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // Both receipt numbers are Integer objects and are forwarded as given, null included. Range
      // handling is left to the device.
      device.printReceiptCopy(handler, receiptNumberFrom, receiptNumberTo, receipt);

      final PayResult result = new PayResult();
      result.set(handler.getResponse());
      return result;
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final PayResult getStatusInfo(final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);
    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The status result is read from the handler after getStatusInfo returns.
      device.getStatusInfo(handler);

      PayResult result = new PayResult();
      result.set(handler.getResponse());
      return result;
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void setLimits(final int additionalServiceId, final int checkCardId,
      final int floorLimitId, final int getCardId, final int getPinId, final int checkSerialNumber,
      final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);
    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The six limit ids are forwarded in the same order as the parameters.
      device.setLimits(handler, additionalServiceId, checkCardId, floorLimitId, getCardId,
          getPinId, checkSerialNumber);
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final void setParameter(final String paramIdent, final String paramValue,
      final PayMessageListener messagelist) throws PayException {
    device.lockDevice(1, 10);
    try {
      ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
      // The identifier and value pair is forwarded unchanged to the device.
      device.setParameter(handler, paramIdent, paramValue);
    } finally {
      device.unlockDevice();
    }
  }

  /** {@inheritDoc} */
  @Override
  public final PayResult checkBalance(final PayProperties props,
      final PayMessageListener messagelist, final PayMedia media) throws PayException {
    device.lockDevice(1, 10);

    // The handler is created before the try because it is used both in the finally block and after
    // it. Unlike the transaction starters, this method unlocks on every path.
    ZvtTerminalMessage handler = new ZvtTerminalMessage(messagelist, config);
    try {
      device.checkBalance(handler, props);
    } catch (PayException e) {
      // A PayException is rethrown unchanged, and any other Throwable is wrapped. In both cases
      // the finally block first fills media and releases the lock.
      throw e;
    } catch (Throwable t) {
      throw new PayException(t);
    } finally {
      // fill response media
      media.set(handler.getResponse());
      device.unlockDevice();
    }

    // The returned result and the caller's media are both filled from the same handler response.
    final PayResult result = new PayResult();
    result.set(handler.getResponse());
    return result;
  }

}
