package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.ChipCard;
import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.LoginFirstException;
import de.solvevan.kioskComponents.ePayment.exception.NetdiagnoseNeededException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.Date;

/**
 * Forwards each terminal operation to the backend given at construction, using the session's
 * listener. Every public method has the same shape: open a CallTrace, check the arguments, call
 * requireLogin where needed, build a fresh PayProperties, and delegate. The trace is exited in a
 * finally block, so each exit matches its entry.
 */
public final class PayTerminalImpl implements PayTerminal {

   /**
    * This field is per instance, like loggedIn and backend, so each instance always passes its
    * own session's listener to its backend.
    */
   private AbstractSession              session    = null;
   private boolean                      loggedIn   = false;
   private AbstractPayTerminal          backend    = null;

   public PayTerminalImpl (AbstractSession clientSession, AbstractPayTerminal paymentMethod) {
      // Runs before the assignments. If it throws, no field is assigned.
      DataConverter.assertBothNotNull(clientSession, paymentMethod);

      session = clientSession;
      backend = paymentMethod;
   }

   /**
    * Logs in by initializing the backend with the session's listener.
    * 
    * @throws PayException
    *            if the login failed.
    * @see #logout()
    */
   @Override
   public final void login () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.login()");
      try {
         // login
         backend.initialize(session.getListener());
         // Set only after initialize returns. If it throws, the previous login state is kept.
         loggedIn = true;
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }

   }

   /**
    * Closes the backend connection and logs out of the session, if a session
    * is active.
    * @throws PayException 
    * 
    * @see #login()
    */
   @Override
   public final void logout () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.logout()");
      try {
    	  // When nobody is logged in or no session is set, logout does nothing and does not throw.
    	  if (isSessionActive() == true) {
    		  backend.close(session.getListener());
    		  // Cleared only after backend.close returns. If close throws, loggedIn stays true and
    		  // logout can be called again.
    		  loggedIn = false;
    		  try {
    			  // A LoginFirstException here means the session is already logged out, which is
    			  // the state logout wants. It is swallowed so the backend close still counts as a
    			  // successful logout.
    			  session.logout();
    		  } catch (LoginFirstException ex) {
    			  // Nothing to do here.
    		  }
    	  }
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Returns the current login state of the client application.
    * 
    * @return <code>true</code>, if logged in, otherwise <code>false</code>.
    */
   @Override
   public final boolean isLoggedIn () {
      final CallTrace trace = new CallTrace("PayTerminal.isLoggedIn()");
      try {
         return loggedIn;
      } finally {
         // Records the returned state in the trace on exit.
         trace.exit(loggedIn);
      }
   }

   /**
    * @see #payment(long, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction payment (long amountCent, int paymentType, PayMedia media)
         throws PayException {
      // Passes an empty array rather than null, so the category formatting in the trace has
      // something to work on.
      return payment(amountCent,
            paymentType,
            new ProductCategory[0],
            media);
   }

   /**
    * Booking way.
    * 
    * @param amountCent
    *           the booking amount in hundredths (i.e. two decimal places). For
    *           example, 10 Euro is represented as 1000.
    * @param paymentType
    *           the payment type of the transaction.
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @return {@link PayTransaction}
    * @throws PayException
    * @see #paymentWithoutCard(long, int, String, int, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction payment (long amountCent, int paymentType,
         ProductCategory[] productCategories, PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.payment(" + amountCent +
            ", " + paymentType + ", productCategories=" +
            MerchantJournalWriter.formatCategories(productCategories) + ")");
      try {
         DataConverter.assertNotNull(media);
         // Zero and negative amounts are both rejected, so the smallest accepted amount is 1 cent.
         if (amountCent <= 0L) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         // Arguments are checked before the login, so invalid input is reported even when nobody
         // is logged in.
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(amountCent);
         props.setPaymentType(paymentType);
         // true marks the request as a payment.
         props.setPayment(true);
         // Every request built in this class sets night service to false.
         props.setNightService(Boolean.valueOf(false));
         props.setProductCategories(productCategories);
         // Card-present payments go to authorize. Payments with a caller-supplied card number go
         // to sale.
         return backend.authorize(props, session.getListener(), media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * @see #paymentWithoutCard(long, int, String, int, int, ProductCategory[], PayMedia)
    */
   private PayTransaction paymentWithoutCard (long cents,
         int paymentType, String cardNumber, int expiredMonth, int expiredYear,
         PayMedia media) throws PayException {
      return paymentWithoutCard(cents,
            paymentType,
            cardNumber, expiredMonth, expiredYear,
            new ProductCategory[0],
            media);
   }

   /**
    * Booking way.
    * <p>
    * Same as {@link #payment(long, int, ProductCategory[], PayMedia)} but the
    * card number and expiry date are passed by the caller.
    * 
    * @param amountCent
    *           the booking amount in hundredths (i.e. two decimal places). For
    *           example, 10 Euro is represented as 1000.
    * @param paymentType
    *           the payment type of the transaction.
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @return {@link PayTransaction}
    * @throws PayException
    * @see #payment(long, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction paymentWithoutCard (long amountCent, int paymentType,
         String cardNumber, int expiryMonth, int expiryYear, ProductCategory[] productCategories,
         PayMedia media) throws PayException {
      // The card number goes through maskCardNumber before it enters the trace text. Month and
      // year are logged as given.
      final CallTrace trace = new CallTrace("PayTerminal.paymentWithoutCard(" +
            amountCent + ", " +
            paymentType + ", " + DataConverter.maskCardNumber(cardNumber) +
            ", " + expiryMonth + ", " + expiryYear + ")");
      try {
         DataConverter.assertBothNotNull(media, cardNumber);
         if (amountCent <= 0L) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         // Expiry month must be 1 to 12. 0 and 13 are rejected.
         if ((expiryMonth <= 0) || (expiryMonth > 12)) {
            throw new IllegalArgumentException(
                  "Argument 'expiredMonth' must be in range {1-12}.");
         }
         // Two- or three-digit years are rejected: 27 fails and 2027 passes.
         if (expiryYear < 1000) {
            throw new IllegalArgumentException(
                  "Argument 'expiredYear' must be 4 digits.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(amountCent);
         props.setPaymentType(paymentType);
         props.setPayment(true);
         props.setNightService(Boolean.valueOf(false));
         props.setCardNumber(cardNumber);
         props.setMonthYear(expiryMonth, expiryYear);
         props.setProductCategories(productCategories);
         return backend.sale(props, session.getListener(), media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * @see #refund(long, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction refund (long amountCent, int paymentType, PayMedia media)
         throws PayException {
      // Passes an empty array rather than null, because the delegate reads
      // productCategories.length while building its trace.
      return refund(amountCent,
            paymentType,
            new ProductCategory[0],
            media);
   }

   /**
    * Credit way.
    * 
    * @param amountCent
    *           the credit amount in hundredths (i.e. two decimal places). For
    *           example, 10 Euro is represented as 1000.
    * @param paymentType
    *           the payment type of the transaction.
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @return {@link PayTransaction}
    * @throws PayException
    * @see #refundWithoutCard(long, int, String, int, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction refund (long amountCent, int paymentType,
         ProductCategory[] productCategories, PayMedia media)
         throws PayException {
      // productCategories.length is read while the trace is built, before the try. A null array
      // therefore throws a NullPointerException that is neither logged nor wrapped, and the trace
      // is never exited.
      final CallTrace trace = new CallTrace("PayTerminal.credit(" + amountCent +
            ", " + paymentType + ", productCategory[" + productCategories.length + "])");
      try {
         DataConverter.assertNotNull(media);
         if (amountCent <= 0L) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setPaymentType(paymentType);
         props.setAmount(amountCent);
         // false marks the request as a credit rather than a payment.
         props.setPayment(false);
         props.setNightService(Boolean.valueOf(false));
         props.setProductCategories(productCategories);
         return backend.refund(props, session.getListener(), media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * @see #refundWithoutCard(long, int, String, int, int, ProductCategory[], PayMedia)
    */
   private PayTransaction refundWithoutCard (long cents,
         int paymentType, String cardNumber, int expiredMonth, int expiredYear,
         PayMedia media) throws PayException {
      return refundWithoutCard(cents,
            paymentType,
            cardNumber, expiredMonth, expiredYear,
            new ProductCategory[0],
            media);
   }

   /**
    * Credit way.
    * <p>
    * Same as {@link #refund(long, int, ProductCategory[], PayMedia)} but the
    * card number and expiry date are passed by the caller.
    * 
    * @param amountCent
    *           the credit amount in hundredths (i.e. two decimal places). For
    *           example, 10 Euro is represented as 1000.
    * @param paymentType
    *           the payment type of the transaction.
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @return {@link PayTransaction}
    * @throws PayException
    * @see #refund(long, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction refundWithoutCard (long amountCent, int paymentType,
         String cardNumber, int month, int year, ProductCategory[] productCategories, PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.refundWithoutCard(" +
            amountCent + ", " +
            paymentType + ", " + DataConverter.maskCardNumber(cardNumber) + ", " +
            month + ", " + year + ")");
      try {
         DataConverter.assertBothNotNull(media, cardNumber);
         if (amountCent <= 0L) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         if ((month <= 0) || (month > 12)) {
            throw new IllegalArgumentException(
                  "Argument 'expiredMonth' must be in range {1-12}.");
         }
         if (year < 1000) {
            throw new IllegalArgumentException(
                  "Argument 'expiredYear' must be 4 digits.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(amountCent);
         props.setPaymentType(paymentType);
         props.setPayment(false);
         props.setNightService(Boolean.valueOf(false));
         props.setCardNumber(cardNumber);
         props.setMonthYear(month, year);
         props.setProductCategories(productCategories);
         return backend.refund(props, session.getListener(),	media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   @Override
   public final ChipCard readChipCard (short cardType)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.readChipCard(" +
            cardType + ")");
      ChipCard card = null;
      try {
         requireLogin();

         // Any other value throws IllegalArgumentException, which reaches the caller as a wrapped
         // PayException.
         switch (cardType) {

            // The only card type accepted. The error text below calls it
            // CARD_TYPE_HEALTH_INSURANCE.
            case 1: {
               card = backend.readChipCard(cardType, session.getListener());
               break;
            }

            default:
               throw new IllegalArgumentException(
                     "As a cardType only the following values are allowed: " +
                           "CARD_TYPE_HEALTH_INSURANCE");
         }
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
      // Reached only when the switch stored a card. Every other path has already thrown.
      return card;
   }

   @Override
   public final MagneticCard readMagneticCard (short cardType)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.readMagneticCard(" +
            cardType + ")");
      try {
         requireLogin();
         // cardType is passed through without checking, unlike readChipCard.
         return backend.readMagneticCard(session.getListener(), cardType);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * This method performs a reconciliation of the transactions performed up to
    * that point.
    * 
    * @return the sales report of the reconciliation.
    * @throws PayException
    *            if not logged in or if the backend call fails.
    * @see #turnoverTotals()
    */
   @Override
   public final PayResultSales reconciliation () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.reconciliation()");
      try {
         requireLogin();
         // true asks the backend for a sales report with reconciliation.
         return backend.getSalesReport(true, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Returns the total (transaction) amounts.
    * <p>
    * Same as {@link #reconciliation()} but requests the sales report without
    * reconciliation.
    * 
    * @return the total amounts
    * @throws PayException
    *            if not logged in or if the backend call fails.
    * @see #reconciliation()
    */
   @Override
   public final PayResultSales turnoverTotals () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.turnoverTotals()");
      try {
         requireLogin();
         // false asks for the same report without reconciliation, only the running totals.
         return backend.getSalesReport(false, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Requests the operation result for the given operation type.
    * 
    * @param operationType
    *           the operation to report on.
    * @return the operation result
    * @throws PayException
    */
   @Override
   public final PayResult diagnose (final short operationType)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.diagnose(" +
            operationType + ")");
      try {
         // does not need a login. Just do not call requireLogin().

         return backend.getOperationResult(operationType, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   @Override
   public final PayResult settings () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.settings()");
      try {
         requireLogin();
         return backend.getFirmwareSettings(session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   @Override
   public final PayFirmwareSettings firmwareSettings () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.firmwareSettings()");
      try {
         requireLogin();
         return backend.getFirmwareSettings(session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Updates the firmware and logs out of the session afterwards.
    */
   @Override
   public final void reset () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.reset()");
      try {
         requireLogin();

         backend.updateFirmware(session.getListener());
         // Set after the firmware update returns, so a failed update leaves the login state as it
         // was. After a successful update, login() must be called again.
         loggedIn = false;
         // loggedIn is already false at this point, so the instance counts as logged out even if
         // session.logout throws.
         session.logout();
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   @Override
   public final void resetTerminalID () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.reetTerminalID()");
      try {
    	  // This method has no requireLogin and no session.logout. It only closes the batch and
    	  // clears loggedIn, so later gated calls fail until login() runs again.
    	  backend.closeBatch(session.getListener());
    	  loggedIn = false;
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Shows the service number on the card terminal.
    * 
    * @param phoneNr
    *           the phone number for the service call
    * @throws PayException
    */
   @Override
   public final void callMaintenanceCenter (String phoneNr)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.callMaintenanceCenter(" +
            phoneNr + ")");
      try {
         requireLogin();

         // The phone number is passed to the terminal as display text.
         backend.showMessage(phoneNr, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Performs the initial startup with the backend and then requests the
    * operation results for the operation types 1, 2 and 3.
    * 
    * @throws PayException
    * @see #reset()
    */
   @Override
   public final PayResult initialStartup (
         PayMessageListener listener) throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.initialStartup()");
      try {
         try {
            // This method needs no login and uses the caller's listener, not the session's. Only
            // the reconcile result is returned; the three operation-result calls run for their
            // side effects. If any of them throws, the reconcile result is lost.
            final PayResult result = backend.reconcile(listener);
            backend.getOperationResult((short) 1, listener);
            backend.getOperationResult((short) 2, listener);
            backend.getOperationResult((short) 3, listener);
            return result;
         } catch (NetdiagnoseNeededException ex) {
            throw ex;
         }
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Sets the language of the credit card terminal to the given language
    * code, converted to lower case.
    * 
    * @param isoCode
    *           the language code, e.g. '<code>de</code>' or '<code>en</code>'.
    * @throws PayException
    */
   @Override
   public final void setLanguage (String isoCode,
   		PayMessageListener listener) throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.setLanguage(" +
            isoCode + ")");
      try {
         DataConverter.assertNotNull((Object) isoCode);
         // Only the case is normalized before the backend call, so "DE" is sent as "de". No login
         // is required, and the caller's listener is used.
         backend.setLanguage(isoCode.toLowerCase(), listener);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   @Override
   public final long getLastReconciliationDate() {
	      final CallTrace trace = new CallTrace("PayTerminal.getLastReconciliationDate()");
	      try {
	         // does not need a login. Just do not call requireLogin().

	         final Date date = backend.getLastReconciliation();
	         // A null date from the backend maps to 0, so callers read 0 as no reconciliation
	         // known. This method has no catch, so runtime exceptions reach the caller without
	         // being wrapped.
	         return date == null ? 0l : date.getTime();
	      } finally {
	         trace.exit();
	      }
	}

   @Override
   public final String getTraceInfo() throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.getTraceInfo()");
      try {
         requireLogin();

         return backend.getVersion(session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   @Override
   public final PayResult printReceipt (final String printText)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.printReceipt()");
      try {
         requireLogin();

         return backend.printText(printText, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Prints a copy of the last receipt.
    */
   @Override
   public final PayResult printLastReceipt() throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.printLastReceipt()");
      try {
         requireLogin();

         return backend.printReceipt2(ReceiptType.LAST, session.getListener());
      } finally {
         trace.exit();
      }
   }

   /**
    * Prints a copy of the last receipt.
    * @param receiptType
    *      the type of receipt which should be printed.
    */
   @Override
   public final PayResult printLastReceipt(ReceiptType receiptType) throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.printLastReceipt(" + receiptType + ")");
      try {
         requireLogin();

         return backend.printReceipt2(receiptType, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }
   
   /**
    * Prints the receipts from <code>from</code> to <code>to</code> using
    * {@link ReceiptType#LAST}.
    * 
    * @param from
    *           the number of the first receipt that should be printed.
    * @param to 
    * 			the number up to which the requested receipts should be printed.
    * @see #printReceiptNr(Integer, Integer, ReceiptType)
    */
   @Override
   public final PayResult printReceiptNr (final int from, final int to)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.printReceiptNr(" +
            from + ", " + to + ")");
      try {
         requireLogin();
         // Boxes the ints and fixes the receipt type to LAST. The delegate checks the login again
         // and logs its own failures, so a PayException is logged both there and here.
         return printReceiptNr(new Integer(from), new Integer(to), ReceiptType.LAST);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Prints copies of the receipts given by <code>from</code> and <code>to</code>.
    * @param from
    * 			the number of the first receipt that should be printed.
    * @param to
    * 			the number up to which the requested receipts should be printed.
    * @param fromTo
    * 			describes how the receipts should be printed.
    *           
    * @see #printReceiptNr(int, int)
    * @return
    * 		the result of the print request.
    */
   @Override
   public final PayResult printReceiptNr (Integer from, Integer to, ReceiptType fromTo) throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.printReceiptNr(" + from + ", " + to + ", " + fromTo + ")");
      try {
         requireLogin();
         return backend.printReceiptCopy(from, to, fromTo, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Requests the status information of the terminal.
    * 
    * @throws PayException
    * @see #diagnose(short)
    */
   @Override
   public final PayResult selftest () throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.selftest()");
      try {
         requireLogin();

         return backend.getStatusInfo(session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Set the local date & time of the hardware terminal.
    * 
    * @param year
    * @param month
    * @param day
    * @param hour
    * @param minute
    * @param second
    * @throws PayException
    */
   @Override
   public final void setDateTime (int year, int month, int day,
         int hour, int minute, int second)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.setDateTime(" +
            year + ", " +
            month + ", " + day + ", " + hour + ", " + minute + ", " + second + ")");
      try {
         requireLogin();

         backend.setLimits(year, month, day, hour, minute, second, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Changes the merchant PIN of the card terminal from the given
    * <code>oldPIN</code> into the given <code>newPIN</code>.
    * 
    * @param oldPIN
    *           the currently saved PIN
    * @param newPIN
    *           the PIN that should be saved
    * @throws PayException
    */
   @Override
   public final void changeMerchantPin (String oldPIN, String newPIN)
         throws PayException {
      // The trace text is a fixed string, so neither PIN value is written into the call trace.
      final CallTrace trace = new CallTrace("PayTerminal.changeMerchantPin(****, ****)");
      try {
         DataConverter.assertBothNotNull((Object) oldPIN, (Object) newPIN);
         requireLogin();

         backend.setParameter(oldPIN, newPIN, session.getListener());
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * @see #reversal(int, long, ProductCategory[], PayMedia)
    */
   @Override
   public final PayResult reversal (int receipNumber, long cents, PayMedia media)
         throws PayException {
      // Passes an empty array rather than null, because the delegate reads
      // productCategories.length while building its trace.
      return reversal(receipNumber, cents,
            new ProductCategory[0],
            media);
   }

   /**
    * Reversal.
    * 
    * @param receipNumber
    *           the receipt number of the transaction to reverse.
    * @param cents
    *           the amount in cents.
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @param media
    * @return
    * @throws PayException
    * @see #reversalWithoutCard(int, long, String, int, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayResult reversal (int receipNumber, long cents,
         ProductCategory[] productCategories, PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.reversal(" +
            receipNumber + ", " +
            cents + ", productCategory[" + productCategories.length + "])");
      try {
         DataConverter.assertNotNull(media);
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(cents);
         props.setPayment(false);
         props.setNightService(Boolean.valueOf(false));
         props.setReceiptNumber(Integer.valueOf(receipNumber));
         props.setAmount(cents);
         props.setProductCategories(productCategories);
         return backend.checkBalance(props, session.getListener(),	media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   @Override
   public final PayResult reversalWithoutCard (int receiptNumber, long cents,
         String cardNumber, int month, int year, ProductCategory[] productCategories,
         PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.reversalWithoutCard(" +
            receiptNumber + ", " +
            cents + ", " + DataConverter.maskCardNumber(cardNumber) +
            ", " + month + ", " + year + ", productCategory[" + productCategories.length + "])");
      try {
         DataConverter.assertNotNull((Object) cardNumber);
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(cents);
         props.setPayment(false);
         props.setNightService(Boolean.valueOf(false));
         // The receipt number selects the transaction to reverse.
         props.setReceiptNumber(Integer.valueOf(receiptNumber));
         props.setAmount(cents);
         props.setCardNumber(cardNumber);
         props.setMonthYear(month, year);
         props.setProductCategories(productCategories);
         return backend.checkBalance(props, session.getListener(), media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Reservation way.
    * 
    * @see #reservation(long, int, ProductCategory[], PayMedia)
    */
   private PayTransaction reservationDefault (long cents,
         int paymentType, PayMedia media) throws PayException {
      return reservation(cents, paymentType,
            new ProductCategory[0],
            media);
   }

   /**
    * Reservation way.
    * 
    * @param cents
    *           the reservation amount in cents.
    * @param paymentType
    *           the payment type of the transaction.
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @param media
    * @return
    * @throws PayException
    * @see #booking(long, long, int, int, String, Boolean, ProductCategory[], PayMedia)
    * @see #reversal(int, long, ProductCategory[], PayMedia)
    * @see #reservationWithoutCard(long, int, String, int, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction reservation (long cents, int paymentType,
         ProductCategory[] productCategories, PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.reservation(" +
            cents + ", " + paymentType + ", productCategory[" + productCategories.length + "])");
      try {
         DataConverter.assertNotNull(media);
         // Only negative amounts are rejected here, so a reservation of 0 cents reaches the
         // backend. Payments and refunds reject 0.
         if (cents < 0L) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(cents);
         props.setPaymentType(paymentType);
         props.setPayment(true);
         props.setNightService(Boolean.valueOf(false));
         props.setProductCategories(productCategories);
         return backend.preAuthorize(props, session.getListener(), media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * Reservation way.
    * 
    * @see #reservationWithoutCard(long, int, String, int, int, ProductCategory[], PayMedia)
    */
   private PayTransaction reservationWithoutCardDefault (
         long cents, int paymentType,
         String cardNumber, int month, int year, PayMedia media) throws PayException {
      return reservationWithoutCard(cents, paymentType,
            cardNumber, month, year,
            new ProductCategory[0],
            media);
   }

   /**
    * Reservation way.
    * 
    * @see #reservation(long, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction reservationWithoutCard (
         long cents, int paymentType,
         String cardNumber, int month, int year, ProductCategory[] productCategories,
         PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.reservationWithoutCard(" +
            cents + ", " + paymentType + ", " +
            DataConverter.maskCardNumber(cardNumber) + ", " + month + ", " + year +
            ", productCategory[" + productCategories.length + "])");
      try {
         DataConverter.assertBothNotNull(media, cardNumber);
         if (cents < 0L) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         if ((month <= 0) || (month > 12)) {
            throw new IllegalArgumentException(
                  "Argument 'expiredMonth' must be in range {1-12}.");
         }
         if (year < 1000) {
            throw new IllegalArgumentException(
                  "Argument 'expiredYear' must be 4 digits.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(cents);
         props.setPaymentType(paymentType);
         props.setPayment(true);
         props.setNightService(Boolean.valueOf(false));
         props.setCardNumber(cardNumber);
         props.setMonthYear(month, year);
         props.setProductCategories(productCategories);
         return backend.preAuthorize(props, session.getListener(), media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * @see #increaseReservation(long, int, int, String, ProductCategory[], PayMedia)
    */
   private PayTransaction increaseReservationDefault (long cents,
         int paymentType,
         int traceNumber, String aid, PayMedia media) throws PayException {
      return increaseReservation(cents, paymentType,
            traceNumber, aid,
            new ProductCategory[0],
            media);
   }

   /**
    * Reservation way.
    * <p>
    * Make the previous reservation bigger.
    * 
    * @param cents
    *           the reservation amount that will be added to an earlier
    *           reservation.
    * @param paymentType
    *           the payment type of the transaction.
    * @param traceNumber
    *           the trace number of the reservation.
    * @param aid
    *           the application ID of the chip card that has been used for the
    *           reservation.
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @param media
    * @return
    * @throws PayException
    * @see #booking(long, long, int, int, String, Boolean, ProductCategory[], PayMedia)
    * @see #increaseReservationWithoutCard(long, int, String, int, int, int, String, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction increaseReservation (long cents,
         int paymentType,
         int traceNumber, String aid, ProductCategory[] productCategories,
         PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.increaseReservation(" +
            cents + ", " + paymentType + ", " + traceNumber + ", " + aid +
            ", productCategory[" + productCategories.length + "])");
      try {
         // The AID is required along with media, because it identifies the card used for the
         // reservation.
         DataConverter.assertBothNotNull(media, aid);
         if (cents < 0L) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(cents);
         props.setPaymentType(paymentType);
         props.setPayment(true);
         props.setNightService(Boolean.valueOf(false));
         // Trace number and AID identify the earlier reservation that this amount is added to.
         props.setTraceNumber(Integer.valueOf(traceNumber));
         props.setAid(aid);
         props.setProductCategories(productCategories);
         return backend.preAuthorize(props, session.getListener(),	media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * @see #increaseReservationWithoutCard(long, int, String, int, int, int, String, ProductCategory[], PayMedia)
    */
   private PayTransaction increaseReservationWithoutCardDefault (
         long cents, int paymentType,
         String cardNumber, int month, int year,
         int traceNumber, String aid, PayMedia media) throws PayException {
      return increaseReservationWithoutCard(cents, paymentType,
            cardNumber, month, year,
            traceNumber, aid,
            new ProductCategory[0],
            media);
   }

   /**
    * Same as
    * {@link #increaseReservation(long, int, int, String, ProductCategory[], PayMedia)}
    * but the card number and expiry date are passed by the caller.
    * 
    * @param cents
    * @param paymentType
    * @param cardNumber
    * @param month
    * @param year
    * @param traceNumber
    * @param aid
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @return
    * @throws PayException
    * @see #bookingWithoutCard(long, long, int, String, int, int, int, String, Boolean, ProductCategory[], PayMedia)
    * @see #increaseReservation(long, int, int, String, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction increaseReservationWithoutCard (
         long cents, int paymentType,
         String cardNumber, int month, int year,
         int traceNumber, String aid, ProductCategory[] productCategories,
         PayMedia media) throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.increaseReservationWithoutCard(" +
            cents + ", " + paymentType + ", " +
            DataConverter.maskCardNumber(cardNumber) +
            ", " + month + ", " + year + ", " +
            traceNumber + ", " + aid + ", " + "productCategory[" + productCategories.length + "])");
      try {
         // Media, card number and AID must all be given.
         DataConverter.assertThreeNotNull(media, cardNumber, aid);
         if (cents < 0) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         // A negative trace number is rejected before the login check.
         if (traceNumber < 0) {
            throw new IllegalArgumentException(
                  "Argument 'traceNr' must be >= 0.");
         }
         if ((month <= 0) || (month > 12)) {
            throw new IllegalArgumentException(
                  "Argument 'expiredMonth' must be in range {1-12}.");
         }
         if (year < 1000) {
            throw new IllegalArgumentException(
                  "Argument 'expiredYear' must be 4 digits.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(cents);
         props.setPaymentType(paymentType);
         props.setPayment(true);
         props.setNightService(Boolean.valueOf(false));
         props.setTraceNumber(Integer.valueOf(traceNumber));
         props.setAid(aid);
         props.setCardNumber(cardNumber);
         props.setMonthYear(month, year);
         props.setProductCategories(productCategories);
         return backend.preAuthorize(props, session.getListener(), media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * @see #booking(long, long, int, int, String, Boolean, ProductCategory[], PayMedia)
    */
   private PayTransaction bookingDefault (long amountCent,
         long reservationAmountCent,
         int cardType,
         int traceNumber, String aid, Boolean nightService, PayMedia media)
         throws PayException {
      return booking(amountCent, reservationAmountCent,
            cardType,
            traceNumber,
            aid, nightService,
            new ProductCategory[0],
            media);
   }

   /**
    * Charge the guest with the final amount and complete the reservation.
    * 
    * @param amountCent
    *           the final booking amount; must not exceed the reserved amount.
    * @param reservationAmountCent
    *           the originally reserved amount.
    * 
    * @param cardType
    * @param traceNumber
    *           of the reservation
    * @param aid
    *           the application ID of the chip card used for the reservation.
    * @param media
    * @param productCategories
    *           the product categories the payment transaction is assigned to.
    * @return
    * @throws PayException
    * @see #bookingWithoutCard(long, long, int, String, int, int, int, String, Boolean, ProductCategory[], PayMedia)
    * @see #reservation(long, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction booking (long amountCent,
         long reservationAmountCent,
         int cardType,
         int traceNumber, String aid, Boolean nightService,
         ProductCategory[] productCategories, PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.booking(" +
            amountCent + ", " + reservationAmountCent + ", " + cardType + ", " + traceNumber +
            ", " + aid + ", " + nightService + ", productCategory[" + productCategories.length + "])");
      try {
         DataConverter.assertBothNotNull(media, aid);
         if (amountCent < 0) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         if (traceNumber < 0) {
            throw new IllegalArgumentException(
                  "Argument 'traceNr' must be >= 0.");
         }
         if (reservationAmountCent < 0) {
            throw new IllegalArgumentException(
                  "Argument 'reservedCents' must be >= 0.");
         }
         // The booked amount may equal the reserved amount but must not exceed it. For example,
         // with 5000 reserved, a booking of 4200 or 5000 passes and 5100 is rejected.
         if (amountCent > reservationAmountCent) {
            throw new IllegalArgumentException(
                  "Argument 'cents' must be <= argument 'reservedCents'.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(amountCent);
         props.setPaymentType(cardType);
         props.setPayment(true);
         props.setNightService(Boolean.valueOf(false));
         props.setTraceNumber(Integer.valueOf(traceNumber));
         props.setAid(aid);
         props.setGiroOrMaestro(nightService);
         // The reserved amount is sent with the final amount, so the backend sees both values
         // checked above.
         props.setReservedAmount(Long.valueOf(reservationAmountCent));
         props.setProductCategories(productCategories);
         return backend.completePreAuth(props, session.getListener(), media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   /**
    * @see #bookingWithoutCard(long, long, int, String, int, int, int, String, Boolean, ProductCategory[], PayMedia)
    */
   private PayTransaction bookingWithoutCardDefault (
         long amountCent, long reservationAmountCent,
         int cardType, String cardNumber, int month, int year,
         int traceNumber, String aid, Boolean nightService, PayMedia media)
         throws PayException {
      return bookingWithoutCard(amountCent, reservationAmountCent,
            cardType,
            cardNumber, month, year,
            traceNumber,
            aid, nightService,
            new ProductCategory[0],
            media);
   }

   /**
    * Same as
    * {@link #booking(long, long, int, int, String, Boolean, ProductCategory[], PayMedia)},
    * but the card number and expiry date are passed by the caller.
    * 
    * @param amountCent
    * @param reservationAmountCent
    * @param paymentType
    * @param cardNumber
    * @param month
    * @param year
    * @param traceNumber
    * @param aid
    * @param nightService
    * @return
    * @throws PayException
    * @see #reservationWithoutCard(long, int, String, int, int, ProductCategory[], PayMedia)
    */
   @Override
   public final PayTransaction bookingWithoutCard (
         long amountCent, long reservationAmountCent,
         int paymentType, String cardNumber, int month, int year,
         int traceNumber, String aid, Boolean nightService,
         ProductCategory[] productCategories, PayMedia media)
         throws PayException {
      final CallTrace trace = new CallTrace("PayTerminal.bookingWithoutCard(" +
            amountCent + ", " + reservationAmountCent + ", " + paymentType +
            ", " + DataConverter.maskCardNumber(cardNumber) + month + ", " + year +
            ", " +
            traceNumber + ", " + aid + ", " + nightService +
            ", productCategory[" + productCategories.length + "])");
      try {
         DataConverter.assertThreeNotNull(media, cardNumber, aid);
         if (amountCent < 0) {
            throw new IllegalArgumentException("Argument 'cents' must be >= 0.");
         }
         if (reservationAmountCent < 0) {
            throw new IllegalArgumentException(
                  "Argument 'reservedCents' must be >= 0.");
         }
         if (amountCent > reservationAmountCent) {
            throw new IllegalArgumentException(
                  "Argument 'cents' must be <= argument 'reservedCents'.");
         }
         if (traceNumber < 0) {
            throw new IllegalArgumentException("Argument 'traceNr' must be >= 0.");
         }
         if ((month <= 0) || (month > 12)) {
            throw new IllegalArgumentException(
                  "Argument 'expiredMonth' must be in range {1-12}.");
         }
         if (year < 1000) {
            throw new IllegalArgumentException(
                  "Argument 'expiredYear' must be 4 digits.");
         }
         requireLogin();

         final PayProperties props = new PayProperties();
         props.setAmount(amountCent);
         props.setPaymentType(paymentType);
         props.setPayment(true);
         props.setNightService(Boolean.valueOf(false));
         props.setCardNumber(cardNumber);
         props.setMonthYear(month, year);
         props.setTraceNumber(Integer.valueOf(traceNumber));
         props.setAid(aid);
         props.setGiroOrMaestro(nightService);
         props.setReservedAmount(Long.valueOf(reservationAmountCent));
         props.setProductCategories(productCategories);
         return backend.completePreAuth(props, session.getListener(),	media);
      } catch (PayException ex) {
         Log.error(ex);
         throw ex;
      } catch (Throwable ex) {
         Log.error(ex);
         throw new PayException(ex);
      } finally {
         trace.exit();
      }
   }

   // -----------------------------------------------------------------
   // (private) session methods
   //
   private boolean isSessionActive() {
      // Both the flag and a session are required. A constructed instance always has a session, so
      // in practice this follows loggedIn.
      if ((loggedIn == true) && (session != null)) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Called after the argument checks in every gated method. diagnose, initialStartup,
    * setLanguage, getLastReconciliationDate and resetTerminalID skip it.
    */
   private void requireLogin() throws LoginFirstException {
      if (!isSessionActive()) {
         // Code 101 with a German message asking the user to log in again. NON-NLS keeps Eclipse
         // from flagging the literal for externalization.
         throw new LoginFirstException(101, "Bitte erneut anmelden."); //$NON-NLS-1$
      }
   }
}
