/*
 * Stands in for a hardware payment terminal without talking to any device. Many operations show a
 * "SIMULATION: ..." text through the session listener when one is attached, wait a fixed delay via
 * DataConverter.sleepMillis, and return a newly built PayResult, PayResultSales, card object or
 * SimulationTransaction. The payment, refund, reservation, booking and reversal paths also build a
 * ZvtTerminalMessage with a canned display text and customer receipt and pass its response to the
 * caller's PayMedia. The shared state is small: a login flag, a merchant PIN checked on change,
 * and the last reconciliation time kept in the DeviceConfiguration. Operations open a CallTrace on
 * entry and call its exit before leaving.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.card.ChipCard;
import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.PasswordException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

import java.util.Date;

/**
 * simulates a payment terminal.
 */
public final class SimulationTerminal implements PayTerminal{

    /**
     * Creates a simulation terminal for the given session and configuration.
     */
	public SimulationTerminal(AbstractSession session, DeviceConfiguration environment){
		// The session may be null, because every listener call below first checks both session and
		// session.getListener(). A terminal built without a session therefore runs all operations
		// without showing anything. The field initializers that set session and environment to
		// null run before this constructor body, so these assignments are the values kept.
		this.session = session;
		// reconciliation() and getLastReconciliationDate() call methods on this configuration
		// directly, so a null configuration makes those two throw NullPointerException. It is also
		// handed to every ZvtTerminalMessage and SimulationTransaction built here.
		this.environment = environment;
	}

    /**
     * The reason argument is not read. The call only shows a display message, waits 5000
     * milliseconds and returns. Like every display message in this class, it passes 0 as the
     * second argument.
     */
    @Override
    public final void callMaintenanceCenter(String reason) throws PayException{
        // The trace is created before the try so that the finally block can reach it. exit() then
        // runs both on a normal return and when the body throws.
        CallTrace trace = new CallTrace("SimulationTerminal.callMaintenanceCenter()");
        try{
            // Both checks are needed. A null session skips the message, and so does a session
            // whose listener is null, so this step works without any listener attached.
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: callMaintenanceCenter", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
        } finally {
            trace.exit();
        }
    }

    /**
     * This is the only operation that writes to the DeviceConfiguration. It returns a newly
     * constructed PayResultSales with nothing set on it here, so callers get no simulated totals.
     */
    @Override
    public final PayResultSales reconciliation() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.reconciliation()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reconciliation", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
            // The date is taken after the delay, so it records when the simulated reconciliation
            // finished. getLastReconciliationDate() later returns this Date's getTime() value.
            environment.setLastReconciliation(new Date());
        	return new PayResultSales();
        } finally {
            trace.exit();
        }
    }

    /**
     * It uses a shorter delay (2000) than reconciliation(). Unlike that method, it leaves the
     * stored reconciliation date untouched, so asking for totals never changes what
     * getLastReconciliationDate() reports.
     */
    @Override
    public final PayResultSales turnoverTotals() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.turnoverTotals()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: turnoverTotals", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(2000);
            return new PayResultSales();
        } finally {
            trace.exit();
        }
    }

    /**
     * Forwards with an empty ProductCategory array rather than null, so the full overload always
     * receives a non-null array. The payment and reversal overloads and the private ...Defaults
     * helpers follow the same pattern.
     */
    @Override
    public final PayTransaction refund(long amount, int currencyCode, PayMedia mediaHandler)
            throws PayException {
        return refund(amount, currencyCode, new ProductCategory[0], mediaHandler);
    }

    /**
     * amount, currencyCode, categories and mediaHandler are all ignored. Unlike
     * refundWithoutCard(), this method builds no ZvtTerminalMessage and never touches
     * mediaHandler, so a null handler is accepted here.
     */
    @Override
    public final PayTransaction refund(long amount, int currencyCode, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.refund()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: refund", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
            // Each call returns a new SimulationTransaction built only from the shared
            // configuration. Nothing from the request is passed in, so two refunds of different
            // amounts get transactions built the same way.
            return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }


    /**
	 * Variant without product categories.
	 */
	private PayTransaction refundWithoutCardDefaults(long amount, int currencyCode,
			String transactionNumber, int trance, int repetitions, PayMedia mediaHandler)
			throws PayException{

		// Passes trance on as traces and repetitions as retries, adding an empty category array.
		return refundWithoutCard(amount, currencyCode, transactionNumber, trance, repetitions,
				new ProductCategory[0], mediaHandler);

	}

    /**
     * Although this is the card-less path, it runs the same simulated card exchange as payment():
     * a 2000 delay instead of 5000, then a canned display text and customer receipt handed to
     * mediaHandler. amount, currencyCode, transactionNumber, traces, retries and categories are
     * not read.
     */
    @Override
    public final PayTransaction refundWithoutCard(long amount, int currencyCode,
            String transactionNumber, int traces, int retries, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.refundWithoutCard()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: refundWithoutCard", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(2000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            // Three lines separated by \n, each exactly 16 characters wide (for example "
            // SIMULATING   " is 3 + 10 + 3). Every line therefore has the same 16-column width.
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			// Seven 16-character rows are concatenated with no line separator, giving one string
			// of 112 characters. The box frame only lines up when the text is laid out 16
			// characters wide.
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			// mediaHandler is dereferenced without a null check, so a null handler throws
			// NullPointerException before any transaction is returned. The trace is still closed
			// by the finally block.
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    /**
     * switchNumber is not read. Every value gets the same display message, a 5000 delay and a new
     * PayResult.
     */
    @Override
    public final PayResult diagnose(short switchNumber) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.diagnose()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: diagnose", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * Returns a newly constructed PayFirmwareSettings with nothing filled in here, so callers see
     * no simulated firmware data. The simulated system information text comes from settings()
     * instead.
     */
    @Override
    public final PayFirmwareSettings firmwareSettings() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.firmwareSettings()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: firmmwareSettings", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
        	return new PayFirmwareSettings();
        } finally {
            trace.exit();
        }
    }

    /**
     * messageHandler is not used. The startup text goes to the session listener, so a caller that
     * relies only on the handler receives nothing from this call.
     */
    @Override
    public final PayResult initialStartup(PayMessageListener messageHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.initialStartup()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: initialStartup", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /** Flag, if the session is logged in. */
    private boolean loggedIn = false;

    /** The session with the terminal. */
    private AbstractSession session = null;

    /** The merchant PIN. */
    private String merchantPin = null;

    /** The configuration to the specific terminal. */
    private DeviceConfiguration environment = null;

    /**
     * Only sets the flag. No other operation in this class reads it, so payments and every other
     * call run whether or not login() was called first.
     */
    @Override
    public final void login() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.login()");
        try{
            loggedIn = true;
        } finally {
            trace.exit();
        }
    }

    /**
     * Clears the flag that isLoggedIn() reports. Nothing else is reset, so the merchant PIN and
     * the last reconciliation date survive a logout.
     */
    @Override
    public final void logout() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.logout()");
        try{
            loggedIn = false;
        } finally {
            trace.exit();
        }
    }

    /**
     * Unlike the other operations, this method creates no CallTrace; it just returns the current
     * flag.
     */
    @Override
    public final boolean isLoggedIn(){
        return loggedIn;
    }

    /**
     * Forwards with an empty category array. The full overload ignores categories anyway, so both
     * overloads behave identically for the same handler.
     */
    @Override
    public final PayTransaction payment(long amount, int currencyCode, PayMedia mediaHandler)
            throws PayException{
        return payment(amount, currencyCode, new ProductCategory[0], mediaHandler);
    }

    /**
     * The card-present payment path: it shows the message, waits 5000, fills mediaHandler with the
     * canned receipt and returns a fresh SimulationTransaction. amount and currencyCode influence
     * nothing, so a payment of 0 or a negative amount completes exactly like any other.
     */
    @Override
    public final PayTransaction payment(long amount, int currencyCode, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.payment()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: payment", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			// A null mediaHandler fails here, as in refundWithoutCard(), but only after the full
			// 5000 delay has already passed.
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    /**
	 * Variant without product categories.
	 */
	private PayTransaction paymentWithoutCardDefaults(long amount, int currencyCode,
			String transactionNumber, int trance, int repetitions, PayMedia mediaHandler)
			throws PayException{

		// Uses the same mapping as refundWithoutCardDefaults: trance becomes traces and
		// repetitions becomes retries.
		return paymentWithoutCard(amount, currencyCode, transactionNumber, trance, repetitions,
				new ProductCategory[0], mediaHandler);

	}

    /**
     * Identical to payment() except for the message text and a 2000 delay instead of 5000.
     * transactionNumber, traces and retries are not read.
     */
    @Override
    public final PayTransaction paymentWithoutCard(long amount, int currencyCode,
            String transactionNumber, int traces, int retries, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.paymentWithoutCard()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: paymentWithoutCard", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(2000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            // These are the same three 16-column lines as in payment(). Every simulated card
            // exchange in this class shows this exact text, including the reversals, reservations
            // and bookings.
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    /**
     * The timeout is not consulted: the wait is 5000 whatever value is passed. A new ChipCard is
     * returned without any card data set here, so the call never times out or reports a missing
     * card.
     */
    @Override
    public final ChipCard readChipCard(short timeout) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.readChipCard()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: readChipCard", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
            return new ChipCard();
        } finally {
            trace.exit();
        }
    }

    /**
     * Mirrors readChipCard() but returns a new MagneticCard. The timeout is likewise ignored and
     * the wait stays at 5000.
     */
    @Override
    public final MagneticCard readMagneticCard(short timeout) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.readMagneticCard()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reagMagneticCard", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
        	return new MagneticCard();
        } finally {
            trace.exit();
        }
    }

    /**
     * Shows no display message and has the longest delay in the class, 10000. No field is changed,
     * so loggedIn, the merchant PIN and the stored reconciliation date keep their values.
     */
    @Override
    public final void reset() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.reset()");
        try{
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(10000);
        } finally {
            trace.exit();
        }
    }

    /**
     * Only waits 1000. This class holds no terminal ID field that could be cleared.
     */
    @Override
    public final void resetTerminalID() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.resetTerminalID()");
        try{
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(1000);
        } finally {
            trace.exit();
        }
    }

    /**
     * After the display message and a 5000 delay, this operation makes a second listener call: it
     * sends systemInfoReceipt as a receipt message with 2 as the second argument.
     */
    @Override
    public final PayResult settings() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.settings()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: settings", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);
            // The guard is evaluated again after the delay, so the receipt is sent only if a
            // listener is present at that moment.
            if(session != null && session.getListener() != null){
            this.session.getListener().setReceiptMessage(systemInfoReceipt, (short) 2);
            }
        	return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * Only logs a debug line. languageCode and messageHandler are ignored, there is no delay and
     * no display message, and no state changes for later calls.
     */
    @Override
    public final void setLanguage(String languageCode, PayMessageListener messageHandler)
            throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.setLanguage()");
        try{
            Log.debug("\tSIMULATION MODE: setLanguage");
        } finally {
            trace.exit();
        }
    }

    /**
     * Returns milliseconds since the epoch from Date.getTime(), or 0 when the configuration holds
     * no reconciliation date. A result of 0 therefore means "none recorded" rather than a real
     * time.
     */
    @Override
    public final long getLastReconciliationDate(){
        CallTrace trace = new CallTrace("SimulationTerminal.getLastReconciliationDate()");
        try{
        	Date date = environment.getLastReconciliation();
        	return date == null ? 0 : date.getTime();
        } finally {
            trace.exit();
        }
    }

    /**
     * @see PayTerminal#getTraceInfo()
     */
    @Override
    public final String getTraceInfo() throws PayException{
        // No try/finally is needed because assigning a string literal cannot throw, so exit() is
        // reached on every call.
        CallTrace trace = new CallTrace("SimulationTerminal.getTraceInfo()");
        String traceInfo = "No trace info available in simulation mode.";
        trace.exit();
        return traceInfo;
    }

    private String lastMessage;
    private String pendingMessage;


    /**
     * Simulates printing the message on a receipt.
     * 
     * @param message of the receipt.
     * @see PayTerminal#printReceipt(String)
     */
    @Override
    public final PayResult printReceipt(String message) throws PayException{
        // message is neither printed nor forwarded. Unlike settings() and the reversals, no
        // receipt text reaches the session listener; the call returns a new PayResult after a 3000
        // delay.
        CallTrace trace = new CallTrace("SimulationTerminal.printReceipt()");
        try{
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(3000);
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * Simulates printing the last transaction again on a receipt.
     * 
     * @see PayTerminal#printLastReceipt()
     */
    @Override
    public final PayResult printLastReceipt() throws PayException{
        // This class stores no previous receipt, so the call only waits 3000 and returns a new
        // PayResult.
        CallTrace trace = new CallTrace("SimulationTerminal.printLastReceipt()");
        try{
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(3000);
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * Simulates printing a specific receipt for a transaction.
     * 
     * @param managedReceipt the type of the receipt.
     * @see PayTerminal#printLastReceipt(ReceiptType)
     */
    @Override
    public final PayResult printLastReceipt(ReceiptType managedReceipt) throws PayException{
        // The ReceiptType overload behaves exactly like the no-argument one and passes the same
        // name to CallTrace; managedReceipt is not read.
        CallTrace trace = new CallTrace("SimulationTerminal.printLastReceipt()");
        try{
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(3000);
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * Simulates printing the receipt number from ... to ... again on a receipt.
     * 
     * @param from first receipt number
     * @param to   last receipt number
     * @see PayTerminal#printReceiptNr(int, int)
     */
    @Override
    public final PayResult printReceiptNr(int from, int to) throws PayException{
        // from and to are not validated, so a reversed range such as 10 to 5 is accepted just like
        // 5 to 10.
        CallTrace trace = new CallTrace("SimulationTerminal.printReceiptNr()");
        try{
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(3000);
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * Simulates printing the receipt number from ... to ... again on a receipt.
     * 
     * @param from first receipt number
     * @param to   last receipt number
     * @param managedReceipt the type of the receipt.
     * @see PayTerminal#printReceiptNr(Integer, Integer, ReceiptType)
     */
    @Override
    public final PayResult printReceiptNr(Integer from, Integer to, ReceiptType managedReceipt) throws PayException{
        // Neither boxed argument is unboxed or read, so null values for from, to or managedReceipt
        // are accepted. The behaviour matches the int overload.
        CallTrace trace = new CallTrace("SimulationTerminal.printReceiptNr()");
        try{
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(3000);
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * After the message and a 3000 delay, this method returns a new PayResult without checking the
     * session, the configuration or the login flag.
     */
    @Override
    public final PayResult selftest() throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.selftest()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: selftest", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(3000);
        	return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * The six values are neither validated nor stored, so even month 13 or second 99 is accepted;
     * only a debug line is logged.
     */
    @Override
    public final void setDateTime(int year, int month, int day, int hour, int minutes, int seconds)
            throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.setDateTime()");
        try{
            Log.debug("\tSIMULATION MODE: setDateTime");
        } finally {
            trace.exit();
        }
    }

    /**
     * The PIN starts as null, and while it is null any old value is accepted. Example:
     * change(anything, "1234") stores 1234; change("0000", "5678") then throws because 0000
     * differs from 1234; change("1234", "5678") stores 5678.
     */
    @Override
    public final void changeMerchantPin(String old, String changed) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.changeMerchantPin()");
        try{
            if(merchantPin == null){
            	// changed is stored without checks. If it is null, the PIN returns to the unset
            	// state and the next change again accepts any old value.
            	merchantPin = changed;
            } else if (merchantPin.equals(old)) {
            	// String.equals compares case-sensitively against the stored value, so once a PIN
            	// is set, a null old never matches.
            	merchantPin = changed;
            } else {
                // On a mismatch the stored PIN stays unchanged, and the exception leaves the
                // method after the finally block has closed the trace.
                throw new PasswordException(30, "SIMULATION MODE: Wrong merchant PIN.", null);
            }
        } finally {
            trace.exit();
        }
    }

    /**
     * In this operation traces comes before amount, unlike payment(). The overload fills in an
     * empty category array.
     */
    @Override
    public final PayResult reversal(int traces, long amount, PayMedia mediaHandler)
            throws PayException{
        return reversal(traces, amount, new ProductCategory[0], mediaHandler);
    }

    /**
     * Runs the same canned card exchange as payment() but returns a plain PayResult instead of a
     * transaction. It also sends stornoReceipt to the listener. The traces and amount given change
     * neither output.
     */
    @Override
    public final PayResult reversal(int traces, long amount, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.reversal()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reversal", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(3000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());
            if(session != null && session.getListener() != null){
            // stornoReceipt is built once per instance from fixed FileUtil.NEWLINE-separated
            // lines, so its amount and card lines never reflect the request. The 0 passed with it
            // differs from the 2 that settings() uses.
            this.session.getListener().setReceiptMessage(stornoReceipt, (short) 0);
            }
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * Same steps and outputs as the card-present reversal. transactionNumber, retries, traceLength
     * and categories are not read, and traces and amount have no effect either.
     */
    @Override
    public final PayResult reversalWithoutCard(int traces, long amount, String transactionNumber,
    		int retries, int traceLength, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.reversalWithoutCard()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reversalWithoutCard", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(3000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());
            if(session != null && session.getListener() != null){
            this.session.getListener().setReceiptMessage(stornoReceipt, (short) 0);
            }
            return new PayResult();
        } finally {
            trace.exit();
        }
    }

    /**
     * Variant without product categories.
     */
    private PayTransaction reservationDefaults(long amount, int currencyCode, PayMedia mediaHandler)
			throws PayException{
		// Unlike the ...WithoutCard helpers, this one forwards to the card-present reservation(),
		// adding only the empty category array.
		return reservation(amount, currencyCode, new ProductCategory[0], mediaHandler);
	}

    /**
     * Behaves like payment(): a 5000 delay, the canned receipt into mediaHandler and a new
     * SimulationTransaction. No reservation is recorded, so a later increaseReservation() or
     * booking() has nothing to look up or compare against.
     */
    @Override
    public final PayTransaction reservation(long amount, int currencyCode, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.reservation()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reservation", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    /**
     * Variant without product categories.
     */
	private PayTransaction reservationWithoutCardDefaults(long amount, int currencyCode,
			String transactionNumber, int traces, int retries, PayMedia mediaHandler)
			throws PayException{

		// Forwards the arguments in the same order, adding an empty category array.
		return reservationWithoutCard(amount, currencyCode, transactionNumber, traces, retries,
				new ProductCategory[0], mediaHandler);
	}

    @Override
    public final PayTransaction reservationWithoutCard(long amount, int currencyCode,
            String transactionNumber, int traces, int retries, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.reservationWithoutCard()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reservationWithoutCard", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(2000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    /**
     * Variant without product categories.
     */
    private PayTransaction increaseReservationDefaults(long reservationID, int x, int y, String transactionNumber, PayMedia mediaHandler)
			throws PayException{
		// x and y are handed on as oldAmount and newAmount, in that order.
		return increaseReservation(reservationID, x, y, transactionNumber, new ProductCategory[0], mediaHandler);
	
    }

    /**
     * reservationID and both amounts are ignored, so a newAmount smaller than oldAmount is
     * accepted. The display text sent is the same as the one reservation() sends, and the delay is
     * also 5000.
     */
    @Override
    public final PayTransaction increaseReservation(long reservationID, int oldAmount,
            int newAmount, String transactionNumber, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.increaseReservation()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reservation", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(5000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    /**
     * Variant without product categories.
     */
	private PayTransaction increaseReservationWithoutCardDefaults(long reservationID, int oldAmount,
			String transactionNumber, int newAmount, int traces, int retries, String terminalID,
			PayMedia mediaHandler)
			throws PayException{
		// Arguments keep the full method's order: oldAmount, then transactionNumber, then
		// newAmount.
		return increaseReservationWithoutCard(reservationID, oldAmount, transactionNumber, newAmount, traces, retries, terminalID, 
				new ProductCategory[0], mediaHandler);
	}

	/**
     * Erhöht eine Reservierung bzw. Vorbereitung.
     */
    @Override
    public final PayTransaction increaseReservationWithoutCard(long reservationID, int oldAmount,
            String transactionNumber, int newAmount, int traces, int retries, String terminalID, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        // Of the nine parameters only mediaHandler is read. The display text matches the one
        // reservationWithoutCard() sends, and the delay is 2000.
        CallTrace trace = new CallTrace("SimulationTerminal.increaseReservationWithoutCard()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reservationWithoutCard", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(2000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    /**
     * Variant without product categories.
     */
    private PayTransaction bookingDefaults(long preparationTransactionID, long amount, int year, int month,
			String preparationTransactionNumber, Boolean complete, PayMedia mediaHandler)
			throws PayException{
		// amount is passed on as preparationAmount. complete stays a Boolean, so null is passed
		// through unchanged.
		return booking(preparationTransactionID, amount, year, month, preparationTransactionNumber, complete,
				new ProductCategory[0], mediaHandler);
	
    }

    /**
     * The preparation ID, amount, year, month, transaction number and complete flag are all
     * ignored. A null complete is accepted because the Boolean is never unboxed.
     */
    @Override
    public final PayTransaction booking(long preparationTransactionID, long preparationAmount, int year, int month,
            String preparationTransactionNumber, Boolean complete, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.booking()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reservationBooking", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(2000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    /**
     * Variant without product categories.
     */
  	private PayTransaction bookingWithoutCardDefaults(long preparationTransactionID, long preparationAmount, int currencyCode,
			String transactionNumber, int traces, int retries, int accountNumber, String terminalID, Boolean complete,
			PayMedia mediaHandler)
			throws PayException{
		// Forwards all ten arguments in order, adding an empty category array before mediaHandler.
		return bookingWithoutCard(preparationTransactionID, preparationAmount, currencyCode, transactionNumber, traces, retries,
				accountNumber, terminalID, complete, new ProductCategory[0], mediaHandler);
	}

    /**
     * Runs the same simulated exchange as booking() with the same 2000 delay. accountNumber,
     * terminalID and the other booking arguments are likewise not read.
     */
    @Override
    public final PayTransaction bookingWithoutCard(long preparationTransactionID, long preparationAmount,
    		int currencyCode, String transactionNumber, int traces, int retries, int accountNumber,
            String terminalID, Boolean complete, ProductCategory[] categories,
            PayMedia mediaHandler) throws PayException{
        CallTrace trace = new CallTrace("SimulationTerminal.bookingWithoutCard()");
        try{
            if(session != null && session.getListener() != null){
            	this.session.getListener().setDisplayMessage("SIMULATION: reservationBookingWithoutCard", 0);
            }
            // We simulate, that an operation takes some time.
            DataConverter.sleepMillis(2000);

            // simulate, that the customer inserts his card
            ZvtTerminalMessage msg = new ZvtTerminalMessage(this.environment);
            msg.setDisplayText("   SIMULATING   \n" + "     payment    \n"
                    + "   transaction  ");
			msg.getResponse()
                    .setCustomerReceipt("+--------------+" +
                       "| LUIS ePayment|" +
                       "|  is running  |" +
                       "|    EFT in    |" +
                       "|  SIMULATION  |" +
                       "|     mode     |" +
                       "+--------------+");
			mediaHandler.set(msg.getResponse());

            // Return a new simulated transaction
			return new SimulationTransaction(this.environment);
        } finally {
            trace.exit();
        }
    }

    //           S I M U L A T I O N   D A T E N

    private final String stornoReceipt =
                                        FileUtil.NEWLINE +
                                        "-K-U-N-D-E-N-B-E-L-E-G- " + FileUtil.NEWLINE +
                                        FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    "Beispiel Kassensysteme" + FileUtil.NEWLINE +
									    "Musterstrasse 1" + FileUtil.NEWLINE +
									    "    12345 Musterstadt" + FileUtil.NEWLINE +
									    "       SIMULATION" + FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    "Terminal-ID:    00000000" + FileUtil.NEWLINE +
									    "TA-Nr 000000    BNr 0000" + FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    "       SIMULATION" + FileUtil.NEWLINE +
									    "         Storno" + FileUtil.NEWLINE +
									    "        simcard" + FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    " EUR 12,34" + FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    "PAN  ###############4321" + FileUtil.NEWLINE +
									    "Karte 1 gültig bis 12/99" + FileUtil.NEWLINE +
									    "AIDPara       0000000000" + FileUtil.NEWLINE +
									    "AID               000000" + FileUtil.NEWLINE +
									    "Datum 31.02.10 00:00 Uhr" + FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    "Stornierung simuliert" + FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    "BITTE BELEG  AUFBEWAHREN" + FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    FileUtil.NEWLINE +
									    FileUtil.NEWLINE;


    /**
     * Fixed text built once per instance from FileUtil.NEWLINE-separated lines. Nothing in it
     * depends on the terminal state, and settings() sends it whole.
     */
    private final String systemInfoReceipt =
                                            FileUtil.NEWLINE +
  											"  --------------------" + FileUtil.NEWLINE +
  											"  Systemdaten  -  Info" + FileUtil.NEWLINE +
  											"       SIMULATION" + FileUtil.NEWLINE +
  											"  --------------------" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"PINPad-Software:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Server-Oberstufe:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"Server-Software:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Plug-in Prepaid:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Applik. SW-Oberstufe:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"Aktive SW-Oberstufe:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"Funktionsstand: " + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"Server-Platform: SIM" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Client-Oberstufe:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"Client-Software:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Client-Platform:" + FileUtil.NEWLINE +
  											"Platform-Oberstufe:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"Platform-Version:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"Security: 01.01" + FileUtil.NEWLINE +
  											"Hardware-Seriennummern:" + FileUtil.NEWLINE +
  											"PINPad:   123456789" + FileUtil.NEWLINE +
  											"Terminal: 123456789" + FileUtil.NEWLINE +
  											"Model:    SIMULATION" + FileUtil.NEWLINE +
  											"Familie:  SIMULATION" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Contactless L1:" + FileUtil.NEWLINE +
  											"EMVCo CL L1:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"MiFare CL L1:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"NFC:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"Core System:" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"DFÜ-Treiber: LAN" + FileUtil.NEWLINE +
  											"DHCP:    Ja" + FileUtil.NEWLINE +
  											"IP:      1.2.3.4" + FileUtil.NEWLINE +
  											"Subnet:  255.255.255.0" + FileUtil.NEWLINE +
  											"Gatew.1: 1.2.3.1" + FileUtil.NEWLINE +
  											"DNS:     5.6.7.8" + FileUtil.NEWLINE +
  											"MAC:     123456789" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Online-Adressen:" + FileUtil.NEWLINE +
  											"1: 1.2.3.4:99" + FileUtil.NEWLINE +
  											"   SSL aktiv" + FileUtil.NEWLINE +
  											"2: 1.2.3.4:99" + FileUtil.NEWLINE +
  											"   SSL aktiv" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"TMS-Adressen:" + FileUtil.NEWLINE +
  											"1: 1.2.3.4:99" + FileUtil.NEWLINE +
  											"   SSL aktiv" + FileUtil.NEWLINE +
  											"2: 1.2.3.4:99" + FileUtil.NEWLINE +
  											"   SSL aktiv" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Prepaid-Konfigurations-" + FileUtil.NEWLINE +
  											"Adressen:" + FileUtil.NEWLINE +
  											"1: 1.2.3.4:99" + FileUtil.NEWLINE +
  											"   SSL aktiv" + FileUtil.NEWLINE +
  											"2: 1.2.3.4:99" + FileUtil.NEWLINE +
  											"   SSL aktiv" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Händler-Logo:" + FileUtil.NEWLINE +
  											"BEISPIEL" + FileUtil.NEWLINE +
  											"Kassensysteme GmbH" + FileUtil.NEWLINE +
  											"Musterstrasse 1" + FileUtil.NEWLINE +
  											"12345 Musterstadt" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Werbezeilen:" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Netzb.: SIMULATION" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Terminal-ID :   12345678" + FileUtil.NEWLINE +
  											"Währung:             EUR" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Kassenschnitt" + FileUtil.NEWLINE +
  											"Zeitauftrag: Nein" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Datum 01.01.10 00:00 Uhr" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"========================" + FileUtil.NEWLINE +
  											"Inbetriebnahmeprotokoll:" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Zahlungs-      : Betrieb" + FileUtil.NEWLINE +
  											" system        : JA NEIN" + FileUtil.NEWLINE +
  											"------------------------" + FileUtil.NEWLINE +
  											"girocard         : J" + FileUtil.NEWLINE +
  											"ELVplus          : J" + FileUtil.NEWLINE +
  											"ELV Offline      : J" + FileUtil.NEWLINE +
  											"Maestro          : J" + FileUtil.NEWLINE +
  											"MasterCard       : J" + FileUtil.NEWLINE +
  											"VISA             : J" + FileUtil.NEWLINE +
  											"V PAY            : J" + FileUtil.NEWLINE +
  											"VISA electron    : J" + FileUtil.NEWLINE +
  											"DINERS           : J" + FileUtil.NEWLINE +
  											"JCB              : J" + FileUtil.NEWLINE +
  											"CUP              : J" + FileUtil.NEWLINE +
  											"========================" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"======================" + FileUtil.NEWLINE +
  											"EMV Version,Checksumme" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"EMV Chip:" + FileUtil.NEWLINE +
  											"Checksumme: 12345678" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"EMV kontaktlos:" + FileUtil.NEWLINE +
  											"Komponente:  CL Service" + FileUtil.NEWLINE +
  											" Version:    1.0" + FileUtil.NEWLINE +
  											"Komponente:  EntryPoint" + FileUtil.NEWLINE +
  											" Version:    1.0" + FileUtil.NEWLINE +
  											"Komponente:  MasterCard" + FileUtil.NEWLINE +
  											" Version:    1.0" + FileUtil.NEWLINE +
  											"Komponente:  Visa" + FileUtil.NEWLINE +
  											" Version:    1.0" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"======================" + FileUtil.NEWLINE +
  											"EMV Terminal-Daten" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"Terminaltyp 1234" + FileUtil.NEWLINE +
  											"Ländercode 0280" + FileUtil.NEWLINE +
  											"Währungscode 0978" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"======================" + FileUtil.NEWLINE +
  											"EMV Applikations-Daten" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											"1234-5-678-90 01.01" + FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											FileUtil.NEWLINE +
  											FileUtil.NEWLINE;

}
