package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.AbortException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropNeededException;
import de.solvevan.kioskComponents.ePayment.exception.CashCropRunningException;
import de.solvevan.kioskComponents.ePayment.exception.CommandException;
import de.solvevan.kioskComponents.ePayment.exception.CommunicationException;
import de.solvevan.kioskComponents.ePayment.exception.ConfigException;
import de.solvevan.kioskComponents.ePayment.exception.DiagnoseRunningException;
import de.solvevan.kioskComponents.ePayment.exception.LastOfflineTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.ListenFirstException;
import de.solvevan.kioskComponents.ePayment.exception.MerchantJournalException;
import de.solvevan.kioskComponents.ePayment.exception.NetdiagnoseNeededException;
import de.solvevan.kioskComponents.ePayment.exception.NoAckException;
import de.solvevan.kioskComponents.ePayment.exception.NoPaymentException;
import de.solvevan.kioskComponents.ePayment.exception.NotLoggedInException;
import de.solvevan.kioskComponents.ePayment.exception.OPTRunningException;
import de.solvevan.kioskComponents.ePayment.exception.OnlineFailedException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordException;
import de.solvevan.kioskComponents.ePayment.exception.PasswordExceptionPinpad;
import de.solvevan.kioskComponents.ePayment.exception.PayException;
import de.solvevan.kioskComponents.ePayment.exception.PinpadDefectException;
import de.solvevan.kioskComponents.ePayment.exception.RemovalProtectionRunningException;
import de.solvevan.kioskComponents.ePayment.exception.TerminalBusyException;
import de.solvevan.kioskComponents.ePayment.exception.TimeoutException;
import de.solvevan.kioskComponents.ePayment.exception.UnknownCommandException;
import de.solvevan.kioskComponents.ePayment.exception.UserAbortException;
import de.solvevan.kioskComponents.ePayment.exception.ZVTReservedException;
import de.solvevan.kioskComponents.ePayment.impl.device.eft.AbstractEFTDevice;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public class ZVTEFTDevice extends AbstractEFTDevice {

	private DeviceSettings commandBuilder = null;

	public ZVTEFTDevice(AbstractDriver device, DeviceSettings commandBuilder) {
		super(device.getConfig());
		Log.debug("\tnew ZVTEFTDevice");
		terminal = device;
		this.commandBuilder = commandBuilder;
	}

	private static synchronized void shutdown() {
		Log.debug("+++++ Zahlungsverkehrsterminal.shutdown +++++");
		try {
			if (terminal != null) {
				terminal.closeConnection();
			}
		} catch (Throwable e) {
			// ignoriert
		} finally {
			terminal = null;
		}
		Log.debug("----- Zahlungsverkehrsterminal.shutdown -----");
	}

	// Meldet am Terminal an; fehlt die Erstinbetriebnahme, wird dies protokolliert.
	public final void initialize() throws PayException {
		initialized = false;
		ensureInitialized();
	}

	private final void ensureInitialized() throws PayException {
		if (!initialized) {
			ZvtPaymentResponse r = new ZvtPaymentResponse(config, this);
			try {
				login(r);
			} catch (NoPaymentException npe) {
				Log.error("=============================================");
				Log.error(" ");
				Log.error("  BITTE EINE ERSTINBETRIEBNAHME DURCHFUEHREN");
				Log.error(" ");
				Log.error("=============================================");
				throw npe;
			} catch (TerminalBusyException tie) {
				handleTerminalBusy(r);
			}
			initialized = true;
		}
	}

    /**
	 * Melde am Terminal an.
	 *
	 * @param antwort
	 * @throws PayException
	 */
	public void login(ZvtPaymentResponse antwort) throws PayException {
        String pwd = config.getDecryptedMerchantPIN();
        boolean useInternalPrinter = config.getUseInternalPrinter();
        boolean allowAdministration = config.getAllowAdministration();

        try {
            doLogin(antwort, pwd, useInternalPrinter, allowAdministration);

		} catch (NetdiagnoseNeededException e) {
			FinalMessage.setDiagnoseNeeded(true);

		// Haendlerkennwoerter pruefen und erneut anmelden
		} catch (PasswordException e) {
            this.checkMerchantPins(
                    new ZvtPaymentResponse(config, this),
                    merchantPin,
                    pwd
            );
            this.doLogin(
                    antwort,
                    pwd,
                    useInternalPrinter,
                    allowAdministration
            );

		} catch (PasswordExceptionPinpad e) {
			    this.checkMerchantPins(
                        new ZvtPaymentResponse(config, this),
                        merchantPin,
                        pwd
                );
                this.doLogin(
                        antwort,
                        pwd,
                        useInternalPrinter,
                        allowAdministration
                );

		} finally {
			String terminalID = null;
			if (antwort.getStatusInfo() != null) {
				terminalID = antwort.getStatusInfo().getTerminalId();
			}
			if (terminalID != null && terminalID != config.getTerminalID()) {
				// aktuelle terminalid konfiguration nachziehen
                config.setTerminalID(antwort.getStatusInfo().getTerminalId());
			}
            ZvtResponseHandler.startDiagnoseThreads(this);
		}
	}

    /**
     * @param antwort
     * @param pwd
     * @param useInternalPrinter
     * @param allowAdministration
     * @throws PayException
     */
    protected final void doLogin(ZvtPaymentResponse antwort, String pwd, boolean useInternalPrinter, boolean allowAdministration) throws IllegalArgumentException, PayException {

        setTimeout(-1);


        config.setUseInternalPrinter(useInternalPrinter);

        boolean inverseData = config.getNetworkConnection().equals("ISDNviaSeriell");
        boolean showMsgs = config.isDisplayMessages();

        String currency = config.getCurrency();
        try {
            // LOGIN
            // -------------------------------------------------------------
            sendCommand(
                    antwort,
                    commandBuilder.loginCommand(
                        pwd, useInternalPrinter, allowAdministration, currency
                    ),
                    (short) 0,
                    true,
                    config.getHighBusyCounter(),
                    true, false, false
            );
            antwort.finish();
            setTimeout(antwort.getStatusInfo().getTimeout());

        } catch (TerminalBusyException e) {
            handleTerminalBusy(antwort);

        } catch (PinpadDefectException e) {
            throw e;

        } catch (CommandException e) {
            throw e;

        } catch (CommunicationException e) {
            throw e;
        } finally {
            if (antwort.getStatusInfo() != null) {
                String terminalHelpText = antwort.getStatusInfo().getAnyReceipt();
                if (terminalHelpText != null && terminalHelpText.length() > 0) {
                    Log.info("========== LOGIN ==========");
                    Log.info(FileUtil.NEWLINE + terminalHelpText);
                    Log.info("========== LOGIN ==========");
                }
            }
        }
    }

	// ABMELDUNG
	// -------------------------------------------------------------
	public final void logoff(ZvtPaymentResponse antwort) throws PayException {
		try {
			Log.info(commandBuilder.sendPrefix + "abmeldung");
			short[] command = new short[3];
			command[0] = DeviceSettings.sendCounter = CommandCodes.commandCode15[0];
			command[1] = DeviceSettings.receiveCounter = CommandCodes.commandCode15[1];
			command[2] = 0;
            sendCommand(
                    antwort, command,
                    (short) -1,
                    true,
                    config.getLowBusyCounter(),
                    false, false, false
            );

            DataConverter.sleepMillis(1000);

		} catch (NotLoggedInException e) {
			// nicht angemeldet: die Abmeldung ist damit erreicht
		} catch (CommunicationException e) {
			handleCommunicationException(); // Kommunikation ungueltig machen. Prozess breaken
			throw e;
 		}
	}

	public final void pinLogin(ZvtPaymentResponse antwort, String pwd) throws PayException {
		try {

			sendCommand(
                    antwort, commandBuilder.pinLoginCommand(pwd),
                    (short) 0,
                    true,
                    config.getLowBusyCounter(),
                    false, true, false
            );

		} catch (CommunicationException e) {
			handleCommunicationException(); // Kommunikation ungueltig machen. Prozess breaken
			throw e;
 		}
	}

	/**
	 * Passwort des Terminals aendern.
	 *
	 */
	public final void changePassword(ZvtPaymentResponse antwort, String new_pwd) throws PayException {
		try {
			String old_pwd = config.getDecryptedMerchantPIN();
			sendCommand(
                    antwort, commandBuilder.changePasswordCommand(old_pwd, new_pwd),
                    (short) 0,
                    true,
                    config.getLowBusyCounter(),
                    true, true, false
            );

		} catch (CashCropNeededException e) {
			// Kassenschnitt
			reconciliation(antwort);
			// Nochmal versuchen
			changePassword(antwort, new_pwd);

		} catch (CommunicationException e) {
			handleCommunicationException(); // Kommunikation ungueltig machen. Prozess breaken
			initialized = false;
			throw e;

		} finally {
			initialized = false;
		}
	}

	// ZAHLUNG
	// -------------------------------------------------------------
	/**
	 * Zahlung (Kauf)
	 */
	public TransactionFlags pay(ZvtPaymentResponse antwort, PayProperties properties) throws PayException {
		TransactionFlags flags = new TransactionFlags();
		Boolean createReceipt = properties.getNightService();
		if (createReceipt != null) {
			flags.enabled = createReceipt.booleanValue();
		}
		// Die Zahlung darf nur unter dem Vorbehalt der Warenausgabe durchgefuehrt werden
		flags.enabled = true;
		try {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
			sendCommand(
                    antwort, commandBuilder.payCommand(config.getCurrency(), properties),
                    (flags.enabled ? (short) 3 : (short) 0),
                    !flags.enabled,
                    config.getLowBusyCounter()
            );
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			if (flags.enabled) {
				terminal.sendData(CommandCodes.commandCode35);
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
			} else {
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
				writeJournalEntry((short) 512, antwort, properties, false);
			}

		} catch (AbortException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
			throw e;
		} catch (UserAbortException e) {
			throw e;
		} catch (NetdiagnoseNeededException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setDiagnoseNeeded(true);
		} catch (LastOfflineTransactionException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setCashCropNeeded(true);
		} catch (CashCropNeededException e) {
			writeJournalEntry((short) 512, antwort, properties, false);
			FinalMessage.setCashCropNeeded(true);
			throw new CashCropRunningException(
                    20, "Die Zahlung konnte nicht durchgef\u00fchrt werden. " +
                            "Es ist zun\u00e4chst ein Kassenschnitt n\u00f6tig, " +
                            "der gestartet wurde.", e.getAntwort()
            );
		} catch (TimeoutException e) {
			writeJournalEntry((short) 512, antwort, properties, false);
			handleTimeout(antwort);
		} catch (TerminalBusyException e) {
			writeJournalEntry((short) 512, antwort, properties, false);
			handleTerminalBusy(antwort);
		} catch (NoAckException e) {
			writeJournalEntry((short) 512, antwort, properties, false);
			throw e;
		} catch (CommandException e) {
			writeJournalEntry((short) 512, antwort, properties, false);
			throw e;
 		} catch (CommunicationException e) {
			writeJournalEntry((short) 512, antwort, properties, false);
			handleCommunicationException();
			throw e;
 		} finally {
				// ohne Warenausgabe sofort freigeben
				if (!flags.enabled) {
                    ZvtResponseHandler.startDiagnoseThreads(this);
				}
		}
		return flags;
	}

    protected final void writeJournalEntry(short type, ZvtPaymentResponse antwort, PayProperties properties, boolean displayProgress) throws PayException {
    	try {
    		// haelt den catch-Zweig fuer den Compiler erreichbar
    		if (false) {
    			throw (MerchantJournalException) null;
    		}
    		String textStream = JournalXmlBuilder.buildEntry(type, antwort, properties);
    		isoLayer.writeMerchantJournal(textStream);
        } catch (MerchantJournalException e) {
    		try {
    	    	// Warenausgabe zuruecknehmen
    	    	processPayment(properties, antwort, false);
    		} catch (CommandException ce) {
    			// ignoriert
    		}
    		throw e;
    	}
    }

	/**
	 * Gutschrift
	 */
	public TransactionFlags refund(
			ZvtPaymentResponse antwort,
			PayProperties payProperties
	)
			throws PayException {
		TransactionFlags flags = new TransactionFlags();
		Boolean b = payProperties.getNightService();
		if (b != null) {
			flags.enabled = b.booleanValue();
		}
		flags.enabled = true;
		try {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
			sendCommand(
                    antwort,
                    commandBuilder.refundCommand(
                        config.getDecryptedMerchantPIN(), config.getCurrency(), payProperties
                    ),
                    flags.enabled
                            ? (short) 3
                            : (short) 0,
                    !flags.enabled,
                    config.getLowBusyCounter()
            );

			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();

			if (flags.enabled) {
				terminal.sendData(CommandCodes.commandCode35);
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
			} else {
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
				writeJournalEntry((short) 768, antwort, payProperties, false);
			}

		} catch (AbortException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
			throw e;
		} catch (UserAbortException e) {
			throw e;
		} catch (NetdiagnoseNeededException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setDiagnoseNeeded(true);
		} catch (LastOfflineTransactionException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setCashCropNeeded(true);
		} catch (CashCropNeededException e) {
			writeJournalEntry((short) 768, antwort, payProperties, false);
			FinalMessage.setCashCropNeeded(true);
			throw new CashCropRunningException(20, "Die Gutschrift konnte nicht "
					+ "durchgef\u00fchrt werden. Es ist zun\u00e4chst ein Kassenschnitt "
					+ "n\u00f6tig, " + "der gestartet wurde.", null);
		} catch (TimeoutException e) {
			writeJournalEntry((short) 768, antwort, payProperties, false);
			handleTimeout(antwort);
		} catch (TerminalBusyException e) {
			writeJournalEntry((short) 768, antwort, payProperties, false);
			handleTerminalBusy(antwort);
		} catch (NoAckException e) {
			writeJournalEntry((short) 768, antwort, payProperties, false);
			throw e;
		} catch (CommandException e) {
			writeJournalEntry((short) 768, antwort, payProperties, false);
			throw e;
		} catch (CommunicationException e) {
			writeJournalEntry((short) 768, antwort, payProperties, false);
			handleCommunicationException();
			throw e;
		} finally {
			// ohne Warenausgabe sofort freigeben
			if (!flags.enabled) {
                ZvtResponseHandler.startDiagnoseThreads(this);
			}
		}

		return flags;
	}

	// RESERVIEREN
	// -------------------------------------------------------------
	/**
	 * Sperren / Reservieren eines Betrages
	 *
	 * @param antwort
	 * @param properties
	 * @return
	 * @throws PayException
	 */
	public TransactionFlags reserve(ZvtPaymentResponse antwort, PayProperties properties) throws PayException {
		TransactionFlags flags = new TransactionFlags();
		Boolean b = properties.getNightService();
		if (b != null) {
			flags.enabled = b.booleanValue();
		}
		flags.enabled = true;
		try {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);
			sendCommand(
                    antwort, commandBuilder.reserveCommand(config.getCurrency(), properties),
                    (flags.enabled ? (short) 3 : (short) 0),
                    !flags.enabled,
                    config.getLowBusyCounter()
            );

			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			if (flags.enabled) {
				terminal.sendData(CommandCodes.commandCode35);
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
			} else {
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
				writeJournalEntry((short) 4352, antwort, properties, false);
			}

		} catch (AbortException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
			throw e;
 		} catch (UserAbortException e) {
 			throw e;
		} catch (NetdiagnoseNeededException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setDiagnoseNeeded(true);
  		} catch (LastOfflineTransactionException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setCashCropNeeded(true);
		} catch (CashCropNeededException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			FinalMessage.setCashCropNeeded(true);
			throw new CashCropRunningException(20, "Die Reservierung konnte nicht "
					+ "durchgef\u00fchrt werden. Es ist zun\u00e4chst ein Kassenschnitt "
					+ "n\u00f6tig, der gestartet wurde.", null);
		} catch (TimeoutException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleTimeout(antwort);
		} catch (TerminalBusyException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleTerminalBusy(antwort);
		} catch (NoAckException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			throw e;
		} catch (CommandException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			throw e;
 		} catch (CommunicationException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleCommunicationException();
			throw e;
 		} finally {
				// ohne Warenausgabe sofort freigeben
				if (!flags.enabled) {
                    ZvtResponseHandler.startDiagnoseThreads(this);
				}
		}

		return flags;
	}

	// BUCHEN RESERVIERUNG
	// -------------------------------------------------------------
	/**
	 * Buchen einer Reservierung
	 *
	 * @param antwort
	 * @param properties
	 * @return
	 * @throws PayException
	 */
	public TransactionFlags bookReservation(ZvtPaymentResponse antwort, PayProperties properties) throws PayException {

		TransactionFlags flags = new TransactionFlags();
		Boolean b = properties.getNightService();
		if (b != null) {
			flags.enabled = b.booleanValue();
		}
		flags.enabled = true;

		try {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);

			sendCommand(
                    antwort, commandBuilder.bookReservationCommand(config.getCurrency(), properties),
                    (flags.enabled ? (short) 3 : (short) 0),
                    !flags.enabled,
                    config.getLowBusyCounter()
            );

			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			if (flags.enabled) {
				terminal.sendData(CommandCodes.commandCode35);
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
			} else {
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
				writeJournalEntry((short) 4352, antwort, properties, false);
			}

		} catch (AbortException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
			throw e;
 		} catch (UserAbortException e) {
 			throw e;
		} catch (NetdiagnoseNeededException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setDiagnoseNeeded(true);
 		} catch (LastOfflineTransactionException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setCashCropNeeded(true);
		} catch (CashCropNeededException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			FinalMessage.setCashCropNeeded(true);
			throw new CashCropRunningException(20, "Die Buchung der Reservierung " +
					"konnte nicht durchgef\u00fchrt werden. Es ist zun\u00e4chst ein Kassenschnitt n\u00f6tig, " +
					"der gestartet wurde.", null);
		} catch (TimeoutException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleTimeout(antwort);
		} catch (TerminalBusyException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleTerminalBusy(antwort);
		} catch (NoAckException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			throw e;
		} catch (CommandException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			throw e;
 		} catch (CommunicationException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleCommunicationException();
			throw e;
 		} finally {
				// ohne Warenausgabe sofort freigeben
				if (!flags.enabled) {
                    ZvtResponseHandler.startDiagnoseThreads(this);
				}
		}

		return flags;
	}

	// BUCHEN ZAHLUNG
	// -------------------------------------------------------------
	/**
	 * Buchen einer Zahlung
	 *
	 * @param antwort
	 * @param properties
	 * @return
	 * @throws PayException
	 */
	public TransactionFlags bookPayment(
			ZvtPaymentResponse antwort,
			PayProperties properties)
			throws PayException {

		TransactionFlags flags = new TransactionFlags();
		Boolean b = properties.getNightService();
		if (b != null) {
			flags.enabled = b.booleanValue();
		}
		flags.enabled = true;


		try {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.IDLE);

			sendCommand(
                    antwort, commandBuilder.bookPaymentCommand(config.getCurrency(), properties),
                    (flags.enabled
                            ? (short) 3
                            : (short) 0),
                    !flags.enabled,
                    config.getLowBusyCounter()
            );

			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();

			if (flags.enabled) {
				terminal.sendData(CommandCodes.commandCode35);
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.STARTED);
			} else {
				setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
				writeJournalEntry((short) 4352, antwort, properties, false);
			}

		} catch (AbortException e) {
			setGoodsIssueStatus( AbstractEFTDevice.GoodsIssueStatus.ROLLED_BACK);
			throw e;
  		} catch (UserAbortException e) {
 			throw e;
		} catch (NetdiagnoseNeededException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setDiagnoseNeeded(true);
		} catch (LastOfflineTransactionException e) {
			setGoodsIssueStatus(AbstractEFTDevice.GoodsIssueStatus.COMMITTED);
			FinalMessage finalMessage = antwort.getStatusInfo();
			finalMessage.isVerified();
			finalMessage.isSigned();
			FinalMessage.setCashCropNeeded(true);
		} catch (CashCropNeededException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			FinalMessage.setCashCropNeeded(true);
			throw new CashCropRunningException(20, "Die Buchung der Reservierung " +
					"konnte nicht durchgef\u00fchrt werden. Es ist zun\u00e4chst ein Kassenschnitt n\u00f6tig, " +
					"der gestartet wurde.", null);
    	} catch (TimeoutException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleTimeout(antwort);
		} catch (TerminalBusyException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleTerminalBusy(antwort);
		} catch (NoAckException e) {
	    	writeJournalEntry((short) 4352, antwort, properties, false);
	    	throw e;
    	} catch (CommandException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			throw e;
 		} catch (CommunicationException e) {
			writeJournalEntry((short) 4352, antwort, properties, false);
			handleCommunicationException();
			throw e;
 		} finally {
				// ohne Warenausgabe sofort freigeben
				if (!flags.enabled) {
                    ZvtResponseHandler.startDiagnoseThreads(this);
				}
		}

		return flags;
	}

	// DIAGNOSE
	// -------------------------------------------------------------
	public final void diagnose(ZvtPaymentResponse antwort, short tlv_type, Short dau) throws PayException {

		int responseCode = 1280;
		switch (tlv_type) {
			case 2 : {
				responseCode = 1536;
				break;
			}
			case 3 : {
				responseCode = 1792;
				break;
			}
			case 4 : {
				responseCode = 2048;
				break;
			}
		}

		try {
			if (systemSettings != null) {
				String name = systemSettings.deviceName;
			}
			sendCommand(
                    antwort,
                    commandBuilder.diagnoseCommand(tlv_type),
                    (short) 0,
                    true,
                    config.getHighBusyCounter(),
                    false,
                    true,
                    true
            );

		} catch (OnlineFailedException e) {
			throw e;
		} catch (TerminalBusyException e) {
			handleTerminalBusy(antwort);
 		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		} finally {
			String terminalHelpText = antwort.getStatusInfo().getAnyReceipt();
			if (terminalHelpText != null && terminalHelpText.length() > 0) {
				Log.info("========== DIAGNOSE (" + DataConverter.charToHex((char) tlv_type) + ") ==========");
				Log.info(FileUtil.NEWLINE + terminalHelpText);
				Log.info("========== DIAGNOSE (" + DataConverter.charToHex((char) tlv_type) + ") ==========");
			}
			String textStream = JournalXmlBuilder.buildEntry(
					(short) responseCode, antwort, null)
			;
            isoLayer.writeMerchantJournal(textStream);
		}
	}

	public final void reset(ZvtPaymentResponse antwort) throws PayException {
		setTimeout(1 * 5);
		try {
            sendCommand(
                    antwort, commandBuilder.resetCommand(0),
                    (short) 0,
                    true,
                    config.getLowBusyCounter(),
                    true, true, false
            );
			initialized = false;
		} finally {
            setTimeout(-1);
		}
	}

	private void resetTerminal(ZvtPaymentResponse antwort, int ms) throws PayException {
		setTimeout(1 * 5);
		try {
			sendCommand(
                    antwort, commandBuilder.resetCommand(0),
                    (short) 0,
                    true,
                    config.getLowBusyCounter(),
                    true, true, false
            );
			initialized = false;
		} finally {
            setTimeout(-1);
		}
	}

	// ZAHLUNGSABBRUCH
	// -------------------------------------------------------------
	private void abortPayment(ZvtPaymentResponse antwort) throws PayException {
		try {
			Log.info(commandBuilder.sendPrefix + "abbruch");
			short[] command = new short[3];
			command[0] = CommandCodes.commandCode14[0];
			command[1] = CommandCodes.commandCode14[1];
			command[2] = 0;
			sendCommand(antwort, command, (short) 0, true, config.getLowBusyCounter());
		} catch (CommandException e) {
			throw e;
		} catch (CommunicationException e) {
			reset(antwort);
			initialize();
		}
	}

	private void sendErrorControl() {
		setTimeout(2);
		try {
			terminal.sendData(commandBuilder.controlCommand((short) 255));
		} catch (Exception e) {
			Log.warn(e.getMessage() + " ==> EXCEPTION IGNORED");
			return;
		} finally {
			setTimeout(-1);
		}
	}

	// Komplettabbruch am Terminal
	private void abort() {
		setTimeout(2);
		try {
			Log.info(commandBuilder.sendPrefix + "abort");
			short[] command = {6, 225, 1, 255};
			terminal.sendData(command);
		} catch (Exception e) {
			Log.warn(e.getMessage() + " ==> EXCEPTION IGNORED");
			return;
		} finally {
			setTimeout(-1);
		}
	}

	public void initialSetup(ZvtPaymentResponse antwort) throws PayException {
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
			changePassword(new ZvtPaymentResponse(config, this), "00000000");
		} catch (PayException e) {

		}

		try {
			changePassword(new ZvtPaymentResponse(config, this), config.getTerminalID());
		} catch (PayException e) {

		}

		initializeTerminal(antwort);
	}

	protected final void initializeTerminal(ZvtPaymentResponse antwort) throws PayException {
		try {
			setTimeout(3 * config.getTimeoutISOLayer());
			try {
				sendCommand(
                        antwort,
                        commandBuilder.initCommand(config),
                        (short) 0,
                        true,
                        config.getHighBusyCounter(),
                        false,
                        true,
                        false
                );
			} finally {
 				setTimeout(-1);
			}
		} catch (NetdiagnoseNeededException e) {
			FinalMessage.setDiagnoseNeeded(true);
		} catch (TerminalBusyException e) {
			handleTerminalBusy(antwort);
		} catch (CommandException e) {
			throw e;
 		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
		} finally {
			String terminalHelpText = antwort.getStatusInfo().getAnyReceipt();
			if (terminalHelpText != null && terminalHelpText.length() > 0) {
				Log.info("========== INITIALIZATION ==========");
				Log.info(FileUtil.NEWLINE + terminalHelpText);
				Log.info("========== INITIALIZATION ==========");
			}
			String textStream = JournalXmlBuilder.buildEntry(
					(short) 2304, antwort, null)
			;
            isoLayer.writeMerchantJournal(textStream);
		}

        ZvtResponseHandler.startDiagnoseThreads(this);
	}

	/**
	 * Abrufen der Systemdaten
	 */
	public TerminalInfo readSystemData(ZvtPaymentResponse antwort) throws PayException {
		String displayText = null;
		try {
			Log.info(commandBuilder.sendPrefix + "systemdatenausdruck");
			short[] command = new short[3];
			command[0] = DeviceSettings.sendCounter = CommandCodes.commandCode20[0];
			command[1] = DeviceSettings.receiveCounter = CommandCodes.commandCode20[1];
			command[2] = 0;
			sendCommand(
                    antwort,
                    command,
                    (short) 0,
                    true,
                    config.getLowBusyCounter()
            );
			displayText = antwort.getStatusInfo().getAnyReceipt();
			systemSettings = new TerminalInfo(displayText);

		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		} finally {
			if (displayText != null && displayText.length() > 0) {
				Log.info("========== SETTINGS ==========");
				Log.info(FileUtil.NEWLINE + displayText);
				Log.info("========== SETTINGS ==========");
			}
			String textStream = JournalXmlBuilder.buildSettingsEntry(
					(short) 3328, antwort)
			;
            isoLayer.writeMerchantJournal(textStream);
		}

		return systemSettings;
	}

	/**
	 * Kassenschnitt
	 */
	public final void reconciliation(ZvtPaymentResponse antwort) throws PayException {
		try {
			sendCommand(
                    antwort,
                    commandBuilder.reconciliationCommand(config.getDecryptedMerchantPIN()),
                    (short) 0,
                    true, config.getHighBusyCounter()
            );
			config.setLastReconciliation(new Date());
			config.save();

		} catch (NetdiagnoseNeededException e) {
			FinalMessage.setDiagnoseNeeded(true);
		} catch (OnlineFailedException e) {
			throw e;
		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		} finally {
			String terminalHelpText = antwort.getStatusInfo().getAnyReceipt();
			if (terminalHelpText != null && terminalHelpText.length() > 0) {
				Log.info("========== RECONCILIATION ==========");
				Log.info(FileUtil.NEWLINE + terminalHelpText);
				Log.info("========== RECONCILIATION ==========");
			}
			String textStream = JournalXmlBuilder.buildEntry(
					(short) 1024, antwort, null)
			;
            isoLayer.writeMerchantJournal(textStream);
		}

        ZvtResponseHandler.startDiagnoseThreads(this);
	}

	/**
	 * Umsatzsummen abrufen
	 */
	public final void turnoverTotals(ZvtPaymentResponse antwort) throws PayException {
		try {
			sendCommand(
                    antwort,
                    commandBuilder.turnoverCommand(config.getDecryptedMerchantPIN()),
                    (short) 0,
                    true, config.getHighBusyCounter()
            );
		} catch (OnlineFailedException e) {
			throw e;
		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		} finally {
			String terminalHelpText = antwort.getStatusInfo().getAnyReceipt();
			if (terminalHelpText != null && terminalHelpText.length() > 0) {
				Log.info("========== TURNOVER TOTALS ==========");
				Log.info(FileUtil.NEWLINE + terminalHelpText);
				Log.info("========== TURNOVER TOTALS ==========");
			}
			String textStream = JournalXmlBuilder.buildEntry(
					(short) 3840, antwort, null)
			;
            isoLayer.writeMerchantJournal(textStream);
		}
	}

	////////////////////////////////////////
	// Handle Accepting Goods =>
	////////////////////////////////////////

	public void handleGoodsIssue(PayProperties properties, ZvtPaymentResponse paymentResultToAccept) throws PayException {

		boolean done = false;

		short[] acceptanceTypes = {3, 0};

		lastException = null;
		setGoodsIssueStatus(GoodsIssueStatus.STARTED);

		try {
			boolean isTimeout;
			short answer;
			do {
				isTimeout = isGoodsIssueTimedOut();

				answer = waitForAnswer(
                        paymentResultToAccept, acceptanceTypes, false
                );
				if (answer == 0) {
					terminal.sendData(CommandCodes.commandCode36);
					setGoodsIssueStatus(
							paymentResultToAccept.getLength() == 0
							? GoodsIssueStatus.COMMITTED
							: GoodsIssueStatus.ROLLED_BACK
					);
				} else {
					switch (getGoodsIssueStatus()) {
						case COMMITTED : {
							terminal.sendData(CommandCodes.commandCode36);
							done = true;
							break;
						}
						case ROLLED_BACK : {
							terminal.sendData(CommandCodes.commandCode37);
							done = true;
							break;
						}
						case IDLE : {
							terminal.sendData(CommandCodes.commandCode36);
							break;
						}
						default : {
							if (isTimeout) {
								setGoodsIssueStatus(GoodsIssueStatus.BUSY);
								Log.debug("\t\t\tTIMEOUT after 165 sec.!! We rollback the transaction.");
								terminal.sendData(CommandCodes.commandCode37);
								done = true;
								break;
							}
							terminal.sendData(CommandCodes.commandCode35);
							done = false;
							break;
						}
					}
				}
			} while (!done && !isTimeout && answer != 0);

			if (answer != 0) {
				waitForAnswer(paymentResultToAccept, (short) 0, true);
				if (isTimeout && getGoodsIssueStatus() == GoodsIssueStatus.BUSY) {
					setGoodsIssueStatus(GoodsIssueStatus.ROLLED_BACK);
					return;
				}
				setGoodsIssueStatus(GoodsIssueStatus.IDLE);
			}

		} catch (PayException se) {
			lastException = se;
			Log.error(se);
			setGoodsIssueStatus(GoodsIssueStatus.IDLE);
		} catch (Throwable e) {
			Log.error(e);
			setGoodsIssueStatus(GoodsIssueStatus.IDLE);
		} finally {
			setTimeout(-1);
		}
	}

	@Override
	public synchronized void processPayment(
			PayProperties properties,
			PaymentMessage paymentResultToAccept,
			boolean commit
	) throws PayException {
		ZvtPaymentResponse paymentResultToAccept2 = (ZvtPaymentResponse) paymentResultToAccept;
		ZvtPaymentResponse antwort = new ZvtPaymentResponse(paymentResultToAccept2);
		boolean needs_reverse = false;
		try {
			GoodsIssueStatus status;
			while((status = getGoodsIssueStatus()) == GoodsIssueStatus.BUSY) {
				DataConverter.sleepMillis(1000);
			}
			switch(status) {
				case STARTED: {
					setGoodsIssueStatus(
							commit
							? GoodsIssueStatus.COMMITTED
							: GoodsIssueStatus.ROLLED_BACK
					);
					break;
				}
				default : {
					paymentResultToAccept.markFinished(true);
					setGoodsIssueStatus(GoodsIssueStatus.IDLE);
				}
			}

			// warten, bis die Warenausgabe abgeschlossen ist
			while(getGoodsIssueStatus() != GoodsIssueStatus.IDLE) {
				DataConverter.sleepMillis(1000);
			}

			if(lastException != null) {
				Log.warn(
						"Previous exception found while "
						+ (commit ? "commiting" : " rolling back")
						+ " a transaction. Throwing it. "
						+ lastException.getMessage()
				);
				if (lastException instanceof ConfigException)
					throw (ConfigException) lastException;
				if (lastException instanceof MerchantJournalException)
					throw (MerchantJournalException) lastException;
				if (lastException instanceof AbortException)
					throw (AbortException) lastException;
				if (lastException instanceof UserAbortException)
					throw (UserAbortException) lastException;
				if (lastException instanceof LastOfflineTransactionException)
					throw (LastOfflineTransactionException) lastException;
				if (lastException instanceof TimeoutException)
					throw (TimeoutException) lastException;
				if (lastException instanceof TerminalBusyException)
					throw (TerminalBusyException) lastException;
				if (lastException instanceof CommandException)
					throw (CommandException) lastException;
				if (lastException instanceof CommunicationException)
					throw (CommunicationException) lastException;
			}

			if (!commit) {
				// Rollback: Transaktion anschliessend stornieren
				needs_reverse = true;
			}

		} catch (AbortException e) {
			throw e;
 		} catch (UserAbortException e) {
 			throw e;
		} catch (NetdiagnoseNeededException e) {
			FinalMessage.setDiagnoseNeeded(true);
		} catch (LastOfflineTransactionException e) {
			FinalMessage.setCashCropNeeded(true);
		} catch (TimeoutException e) {
			handleTimeout(paymentResultToAccept2);
			Log.warn("Waehrend der Bestaetigung der Warenausgabe ist eine TimeoutException aufgetreten.");
			handleGoodsIssueError(paymentResultToAccept2, antwort, commit);
		} catch (TerminalBusyException e) {
			handleTerminalBusy(paymentResultToAccept2);
		} catch (CommandException e) {
			Log.warn("Waehrend der Bestaetigung der Warenausgabe ist eine CommandException aufgetreten.");
			handleGoodsIssueError(paymentResultToAccept2, antwort, commit);
 		} catch (CommunicationException e) {
			handleCommunicationException();
			handleGoodsIssueError(paymentResultToAccept2, antwort, commit);

 		} finally {
	    	writeJournalEntry(
                    (properties.isPayment())
                            ? (short) 512
                            : (short) 768,
                    paymentResultToAccept2, properties, false
            );
			try {
				if (needs_reverse) {
					reverseLastTransaction(antwort, properties, paymentResultToAccept2);
				}
			} finally {
				RemovalProtectionStubThread.launch(this);
	 			ZvtResponseHandler.startDiagnoseThreads(this);
			}
		}
	}

	protected final void reverseLastTransaction(
			ZvtPaymentResponse antwort,
			PayProperties properties,
			ZvtPaymentResponse answerForReverse
	) throws PayException {
        TerminalStatusInfo empfangsmeldung = antwort
                .getStatusInfo()
        ;
		Integer trace = empfangsmeldung.getTraceNr();
		Long betrag = empfangsmeldung.getTotalAmount();
        String tid = empfangsmeldung.getTerminalId();
		Integer seq = empfangsmeldung.getCardSequenceNr();
		Integer receipt = empfangsmeldung.getReceiptNr();
		String aid = empfangsmeldung.getAid();
		Calendar calAID = empfangsmeldung.getExpiry();

		if (trace != null && betrag != null) {
			answerForReverse.reset();
			setTimeout(1 * 10);
			properties.setTraceNumber(Integer.valueOf(trace.intValue()));
            properties.setAmount(betrag.longValue());
            properties.setTerminalId(tid);
            properties.setSequenceNumber(seq);
			properties.setReceiptNumber(receipt);

            if (aid != null && calAID != null) {
                properties.setAid(aid);
                if (calAID != null) {
					int year     = calAID.get(Calendar.YEAR);
					int month    = calAID.get(Calendar.MONTH) + 1;
					properties.setMonthYear(month, year);
				}
			}

            try {
				reversal(answerForReverse, properties);
				setGoodsIssueStatus(GoodsIssueStatus.ROLLED_BACK);
				if (answerForReverse.getStatusInfo() != null) {
					if (answerForReverse.getStatusInfo().getErrorCode() == null ||
	                        answerForReverse.getStatusInfo().getErrorCode().intValue() == 0
					) {
						answerForReverse.getStatusInfo().setErrorCode(
								Integer.valueOf(108)
						);
						answerForReverse.getStatusInfo().setErrorText(
								"Last transaction rolled back by reversal."
						);
					}
				}
			} finally {
				setTimeout(-1);
			}
		}
	}

	/**
	 * Storniert eine Transaktion.
	 */
	public final void reversal(ZvtPaymentResponse antwort, PayProperties properties)	throws PayException {

		boolean retryWithoutAID = properties.getAid() != null && properties.getDate() != null;

		try {
			try {
                sendCommand(
                        antwort,
                        commandBuilder.reversalCommand(
                            config.getDecryptedMerchantPIN(),
                            config.getCurrency(),
                            properties
                        ),
                        (short) 0,
                        true,
                        config.getLowBusyCounter()
                );
			} catch (AbortException e) {
				if (!retryWithoutAID) {
					throw e;
				}
				antwort.reset();
				properties.setAid(null);
				properties.setDate(null);
				Log.debug("\t\ttry a reversal with re-inserted card...");
				// Reversal nochmal probieren; ohne Karteninformationen (diesmal)
                sendCommand(
                        antwort,
                        commandBuilder.reversalCommand(
                            config.getDecryptedMerchantPIN(),
                            config.getCurrency(),
                            properties
                        ),
                        (short) 0,
                        true,
                        config.getLowBusyCounter()
                );
			}

		} catch (TerminalBusyException e) {
            waitForAnswer(
                    antwort,
                    (short) 0,
                    true
            );
		} catch (CommandException e) {
			throw e;
 		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		} finally {
			writeJournalEntry((short) 2560, antwort, null, false);
		}
	}

	/**
	 * Kennwortaenderung
	 *
	 * @param antwort
	 * @param oldMerchantPin
	 * @param newMerchantPin
	 * @throws PayException
	 */
	public final void changeMerchantPin(
			ZvtPaymentResponse antwort,
			String oldMerchantPin,
			String newMerchantPin
	)
			throws PayException {

		if (oldMerchantPin == null || newMerchantPin == null ||
				oldMerchantPin.length() == 0 || newMerchantPin.length() == 0)
                throw new PasswordException(30, "Wrong merchant PIN.", null);

		if (!oldMerchantPin.equals(config.getDecryptedMerchantPIN()))
            throw new PasswordException(30, "Wrong merchant PIN.", null);

		try {
            sendCommand(
                    antwort,
                    commandBuilder.changePinCommand(oldMerchantPin, newMerchantPin),
                    (short) 0,
                    true,
                    config.getLowBusyCounter(),
                    false, false, false
            );
			config.setMerchantPINEncrypted(newMerchantPin);
			config.save();
		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		}
	}

	/**
	 * Checks all available merchantPins if provide access to the terminal.
	 *
	 * @param response
	 * @param merchantPins
	 * @param oldTerminalID
	 * @throws PayException
	 */
	public final void checkMerchantPins(ZvtPaymentResponse response, String[] merchantPins, String oldTerminalID) throws PayException {
		CommandException lastException = null;
		int i;
		for (i=0; i<merchantPins.length; i++) {
			String merchantPin = merchantPins[i];
			try {
				response.reset();
				try {
					// check if we get access at all
					doLogin(
                            new ZvtPaymentResponse(config, this),
                            merchantPin,
                            config.getUseInternalPrinter(),
                            config.getAllowAdministration()
                    );
				} catch (PasswordException e) {
					throw e;
				} catch (PasswordExceptionPinpad e) {
					throw e;
				} catch (CommandException e) {
					// we couldn't check the PIN at this time
				}
				// Now check if the merchant PIN fits
				try {
					sendCommand(
                            response,
                            commandBuilder.changePinCommand(merchantPin, oldTerminalID),
                            (short) 0,
                            true,
                            config.getLowBusyCounter(),
                            false, false, false
                    );
				} catch (PasswordException e) {
					throw e;
				} catch (PasswordExceptionPinpad e) {
					throw e;
				} catch (CommandException e) {
					// we couldn't check the PIN at this time
				}
				logoff(new ZvtPaymentResponse(config, this));
				lastException = null;
				break;
			} catch (PasswordException e) {
				lastException = e;
			} catch (PasswordExceptionPinpad e) {
				lastException = e;
			}
		}
        if (lastException != null)
            throw lastException;
	}


	//###########################################################################
	//###########################################################################
	//###													 START PRIVATE					 						 ###
	//###########################################################################
	//###########################################################################

	//#########################
	//####
	//### GENERAL ZVT COMMUNICATION
	//####
	//#########################

	/**
	 * Fragt die letzte Abschlussmeldung beim Terminal ab.
	 */
	private ZvtPaymentResponse fetchLastClosingMessage(ZvtPaymentResponse response) throws PayException {
		int retryCounter = 3;
		while (retryCounter-- > 0) {
			ZvtPaymentResponse resultAfterOpening =
					new ZvtPaymentResponse(config, this);
			String openingResponse;
			try {

				String terminalID = config.getDecryptedMerchantPIN();
				terminal.sendData(commandBuilder.selectMenuCommand(terminalID));
				openingResponse = terminal.receiveData();

				ZvtResponseHandler.processResponse(
						resultAfterOpening, openingResponse, config
				);

				if (ZvtResponseHandler.isAck(openingResponse)) {
					// receive the last closing message
					String closingResponse = terminal.receiveData();

					ZvtResponseHandler.processResponse(
							resultAfterOpening, closingResponse, config,
							false, false
					);

					// ack closing message
					terminal.sendData(commandBuilder.ackCommand());

					return resultAfterOpening;

				}
				if (ZvtResponseHandler.isNok(openingResponse)) {
					// try one more time
					Log.info(commandBuilder.sendPrefix + "rekursiver Aufruf, da Antwort=NOK [letzte_abschlussmeldung]");
					continue;

				}
				if (ZvtResponseHandler.isIntermediateStatus(
                        openingResponse)
                ) {
					// Zwischenmeldung statt ACK/NAK
					terminal.sendData(commandBuilder.controlCommand(
							(short) 255)
					);
					throw new CommandException(
							22,
							"Das ZVT meldet statt einem ACK/NAK eine Zwischenmeldung, dass es besch\u00e4ftigt sei",
							response
					);
				}
				// try one more time
				terminal.sendData(commandBuilder.controlCommand(
						(short) 255)
				);
				continue;

			} catch (NotLoggedInException e) {
				initialize();

			} catch (ListenFirstException e) {
				waitForAnswer(response, new short[] { 0, 8 }, true);

			} catch (CommandException e) {
				terminal.sendData(commandBuilder.ackCommand());
				throw e;
 			} catch (CommunicationException e) {
				handleCommunicationException();
				throw e;
 			}
		}
		throw new NoAckException(10, response);
	}

	/**
	 * Haendlerwechsel
	 * -------------------------------------------------------------
	 */
	public final void closeBatch(ZvtPaymentResponse antwort) throws PayException {
		try {
			sendCommand(
                    antwort,
                    commandBuilder.closeBatchCommand(config.getDecryptedMerchantPIN()),
                    (short) 0,
                    true, config.getHighBusyCounter()
            );

		} catch (TerminalBusyException e) {
			waitForAnswer(antwort, (short) 0, true);
 		} catch (CommandException e) {
			throw e;
 		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		}
	}

	// EINE KRITISCHE EXCEPTION IST AUFGETRETEN
	protected final void handleCommunicationException() {
		Log.warn("+++++ Zahlungsverkehrsterminal.handleCommunicationException +++++");
        try {
			abort();
		} catch (Exception e) {
            // Die Exception darf nicht weitergegeben werden
            Log.warn(e);
        } finally {
			Log.warn("----- Zahlungsverkehrsterminal.handleCommunicationException -----");
        }
	}

    // ZVT IST BESCHAEFTIGT
	protected static void handleTerminalBusy(ZvtPaymentResponse response) throws CommunicationException, ZVTReservedException, CashCropRunningException, OPTRunningException, DiagnoseRunningException, RemovalProtectionRunningException {
		if (ZvtCashCropThread.isRunning()) {
			throw new CashCropRunningException(25, "Die Aktion konnte nicht durchgef\u00fchrt werden, da gerade ein Kassenschnitt l\u00e4uft.", response);
		} else if (Ep2DiagnoseThread.isRunning()) {
			throw new DiagnoseRunningException(25, "Die Aktion konnte nicht durchgef\u00fchrt werden, da gerade eine Diagnose l\u00e4uft.", response);
		} else if (RemovalProtectionStubThread.isRunning()) {
			throw new RemovalProtectionRunningException(25, "Die Aktion konnte nicht durchgef\u00fchrt werden, da gerade eine \u00dcberpr\u00fcfung des Ausbauschutzalarms l\u00e4uft.", response);
		} else {
			throw new CommunicationException(22, "Das ZVT ist besch\u00e4ftigt und meldet dies auch (die Kommunikation ist ok). Eventuell gibt es ein Kommunikationsproblem mit dem PINpad.");
		}
	}

	// ES IST EINE TIMEOUT EXEPTION AUFGETRETEN
	protected final void handleTimeout(ZvtPaymentResponse response) throws PayException {
		Log.warn("+++++ Zahlungsverkehrsterminal.handleTimeoutException +++++");
		response.reset();
		String responseString;

		// a) NAK senden
		Log.info("    zun\u00e4chst ein NAK(bitte wiederholen) senden ...");
		terminal.sendData(commandBuilder.controlCommand(
				(short) 156)
		);

		responseString = terminal.receiveData();
		if (
            !ZvtResponseHandler.isAck(responseString) &&
            !ZvtResponseHandler.isNok(responseString)
        ) {
			if (ZvtResponseHandler.isCompletion(responseString)) {
				terminal.sendData(commandBuilder.ackCommand());
				ZvtResponseHandler.processResponse(
						response, responseString, config);
				return;
			}
			terminal.sendData(commandBuilder.ackCommand());
		}

		// b) auf Ergebnis warten
		Log.info("    ==> nun auf eine Fortsetzung der Trannsaktion bis zur Abschlussmeldung (ok oder nok ist egal) warten");
		waitForAnswer(response, (short) 0, true);
	}

	// ES IST EIN FEHLER BEI DER WARENAUSGABE AUFGETRETEN
	protected final void handleGoodsIssueError(ZvtPaymentResponse response, ZvtPaymentResponse response1, boolean commit) throws PayException {
		ZvtPaymentResponse antwort;
		boolean ignoredAbort = false;
		Log.warn(">>>    +++++ handleWarenausgabeException +++++");
		try {
			antwort = fetchLastClosingMessage(response);
			if (antwort == null) {
				reverseLastTransaction(response1, new PayProperties(), response);
				throw new CommunicationException(23,
						"Der Versuch, die letzte Transaktion auf Grund eines Fehlers bei der Warenausgabe zu stornieren, schlug fehl. Das ist ein schwerwiegendes Problem!");
			}

		} catch (AbortException e) {
			ignoredAbort = true;
			char[] daten = {
				'\b',
				' ',
				'\u0001',
				'\u00fc',
				'\u00e3'
			};
			antwort = new ZvtPaymentResponse(config, this);
            antwort.printReceipt(new String(daten));

		} catch (CommandException e) {
			reverseLastTransaction(response1, new PayProperties(), response);
			throw e;
 		} catch (CommunicationException e) {
 			response.reset();
 			Integer trace = response1.getStatusInfo().getTraceNr();
 			Long betrag = response1.getStatusInfo().getTotalAmount();
 			if (trace != null && betrag != null) {
 				PayProperties properties = new PayProperties();
 				properties.setTraceNumber(Integer.valueOf(trace.intValue()));
 				properties.setAmount(betrag.longValue());
 				reversal(response, properties);
 			}
 			throw e;
 		}

		//////////////
		Log.warn(">>>    API-Zwischenmeldung : " + DataConverter.hexEncodeEach(response1.getText(), ":"));
		Log.warn(">>>    API-Abschlussmeldung: " + DataConverter.hexEncodeEach(response1.getRawData(), ":"));
		Log.warn(">>>    ZVT-Abschlussmeldung: " + DataConverter.hexEncodeEach(antwort.getRawData(), ":"));
		FinalMessage lastTransaction = antwort.getStatusInfo();
        TerminalStatusInfo currentTransaction = response1.getStatusInfo();
		if (ZvtResponseHandler.isSpecialStatus(antwort.getRawData())) {
			ignoredAbort = true;
		}
		if (antwort.getRawData() == null) {
			if (commit) {
				String s = "Letzte Transaktion..: nicht ermittelbar (leer)\nGew\u00fcnschte Aktion...: commit\nDie gew\u00fcnschte Warenausgabe fand also nicht statt ==> AbortException";
				Log.warn("----------------------------------------" + FileUtil.NEWLINE + s + FileUtil.NEWLINE + "----------------------------------------");
				throw new AbortException(23, s, response1);
			}
			String s = "Letzte Transaktion..: nicht ermittelbar (leer)" + FileUtil.NEWLINE
					+ "Gew\u00fcnschte Aktion...: rollback" + FileUtil.NEWLINE
					+ "Die Transaktion fand also wunschgem\u00e4\u00df nicht statt ==> Alles OK + keine Exception";
			Log.warn("----------------------------------------" + FileUtil.NEWLINE + s + FileUtil.NEWLINE + "----------------------------------------");
			return;
		}
		if (lastTransaction.matchesTrace(currentTransaction)) {
			if (!ignoredAbort) {
				if (commit) {
					String s = "Letzte Transaktion..: identisch mit aktueller Transaktion und commited" + FileUtil.NEWLINE
							+ "Gew\u00fcnschte Aktion...: commit" + FileUtil.NEWLINE
							+ "Die Transaktion fand also wunschgem\u00e4\u00df nicht statt ==> Alles OK + keine Exception";
					Log.warn("----------------------------------------" + FileUtil.NEWLINE + s + FileUtil.NEWLINE + "----------------------------------------");
					return;
				}
				String s = "Letzte Transaktion..: identisch mit aktueller Transaktion und commited" + FileUtil.NEWLINE
						+ "Gew\u00fcnschte Aktion...: rollback" + FileUtil.NEWLINE
						+ "FATALER FEHLER ==> echten Storno durchf\u00fchren + CommandException";
				Log.warn("----------------------------------------" + FileUtil.NEWLINE + s + FileUtil.NEWLINE + "----------------------------------------");
				response.reset();
				Integer trace = response1.getStatusInfo().getTraceNr();
				Long betrag = response1.getStatusInfo().getTotalAmount();
				if (trace != null && betrag != null) {
					PayProperties properties = new PayProperties();
					properties.setTraceNumber(Integer.valueOf(trace.intValue()));
					properties.setAmount(betrag.longValue());
					reversal(response, properties);
				}
				throw new CommandException(23, s, response1);
			}
			if (commit) {
				String s = "Letzte Transaktion..: identisch mit aktueller Transaktion und rolebacked" + FileUtil.NEWLINE
						+ "Gew\u00fcnschte Aktion...: commit" + FileUtil.NEWLINE
						+ "Die Transaktion wurde also zur\u00fcckgerollt ==> AbortException";
				Log.warn("----------------------------------------" + FileUtil.NEWLINE + s + FileUtil.NEWLINE + "----------------------------------------");
				throw new AbortException(23, s, response1);
			}
			String s = "Letzte Transaktion..: identisch mit aktueller Transaktion und rolebacked" + FileUtil.NEWLINE
					+ "Gew\u00fcnschte Aktion...: rollback" + FileUtil.NEWLINE
					+ "Die Transaktion fand also wunschgem\u00e4\u00df nicht statt ==> Alles OK + keine Exception";
			Log.warn("----------------------------------------" + FileUtil.NEWLINE + s + FileUtil.NEWLINE + "----------------------------------------");
			return;
		}
		if (commit) {
			String s = "Letzte Transaktion..: verschieden zu aktueller Transaktion" + FileUtil.NEWLINE
					+ "Gew\u00fcnschte Aktion...: commit" + FileUtil.NEWLINE
					+ "Die Transaktion fand also nicht statt ==> AbortException";
			Log.warn("----------------------------------------" + FileUtil.NEWLINE + s + FileUtil.NEWLINE + "----------------------------------------");
			throw new AbortException(23, s, response1);
		}
		String s = "Letzte Transaktion..: verschieden zu aktueller Transaktion" + FileUtil.NEWLINE
				+ "Gew\u00fcnschte Aktion...: rollback" + FileUtil.NEWLINE
				+ "Die aktuelle Transaktion fand also nicht statt ==> Alles OK + keine Exception";
		Log.warn("----------------------------------------" + FileUtil.NEWLINE + s + FileUtil.NEWLINE + "----------------------------------------");
	}

	//#########################
	//####
	//### LOW-LEVEL ZVT COMMUNICATION
	//####
	//#########################

	protected final void sendCommand(ZvtPaymentResponse antwort, short[] recs, short sendRecs, boolean handleErrors, int highBusyCounter) throws PayException {
		sendCommand(
                antwort, recs, sendRecs, handleErrors, highBusyCounter,
                true, true, true
        );
	}

	private void sendCommand(
			ZvtPaymentResponse antwort,
			short[] recs,
			short sendRecs,
			boolean handleErrors,
			int highBusyCounter,
			boolean tryNetDiagnose,
			boolean tryLogin,
			boolean tryReload
	) throws PayException {

		sendCommand(
                antwort, recs, sendRecs, handleErrors,
                highBusyCounter, tryNetDiagnose, tryLogin, tryReload,
                3
        );
	}

	/**
	 * Sendet ein Kommando, wertet die Antwort aus und wiederholt das Kommando
	 * bei bestimmten Fehlern bis zu <code>retryCounter</code> mal.
	 *
	 * @param answer
	 * @param recs
	 * @param goodsIssueReceiveStatus -1, wenn nicht auf eine weitere Meldung gewartet wird
	 * @throws PayException
	 */
	protected void sendCommand(
			ZvtPaymentResponse answer,
			short[] recs,
			short goodsIssueReceiveStatus,
			boolean handleErrors,
			int highBusyCounter,
			boolean tryNetDiagnose,
			boolean tryLogin,
			boolean tryReload,
			int retryCounter
	) throws PayException {

		Date realDeadline;

		retryCounter--;

		GregorianCalendar timeout = new GregorianCalendar();
		timeout.setTime(new Date());
		timeout.add(GregorianCalendar.MINUTE, highBusyCounter);

		realDeadline = timeout.getTime();
		ZvtResponseHandler.setCurrentDate(realDeadline);

		try {
			// send command / data
    		String responseString = sendCommand(recs);

	    	ZvtResponseHandler.processResponse(
                    answer, responseString, config
            );

			if (!ZvtResponseHandler.isAck(responseString)) {
				terminal.sendData(commandBuilder.controlCommand(
						(short) 255)
				);
				Log.info(
                        commandBuilder.sendPrefix +
                                "recursive call because of an unexpected answer"
                );
				if (retryCounter <= 0)
					throw new NoAckException(10, answer);
				answer.reset();
				sendCommand(
					answer,
					recs,
					goodsIssueReceiveStatus,
					handleErrors,
					highBusyCounter,
					tryNetDiagnose,
					tryLogin,
					tryReload,
					retryCounter
				);
				return;
			}

			if (goodsIssueReceiveStatus == -1) {
				return;
			}

			waitForAnswer(answer, goodsIssueReceiveStatus, handleErrors);

		} catch (TerminalBusyException tbe) {
			if (retryCounter <= 0)
				throw tbe;
			DataConverter.sleepMillis(3000);
			Log.info(
                    commandBuilder.sendPrefix + "recursive call after 3 sec wait time"
            );
			answer.reset();
			sendCommand(
                    answer, recs, goodsIssueReceiveStatus, handleErrors,
                    highBusyCounter, tryNetDiagnose, tryLogin, tryReload,
                    retryCounter
            );

		} catch (NotLoggedInException nlie) {
			initialize();
			if (! tryLogin)
				throw nlie;
			if (retryCounter <= 0)
				throw nlie;
			DataConverter.sleepMillis(3000);
			Log.info(
                    commandBuilder.sendPrefix + "recursive call after 3 sec wait time"
            );
			answer.reset();
			sendCommand(
                        answer, recs, goodsIssueReceiveStatus, handleErrors,
                        highBusyCounter, tryNetDiagnose, tryLogin, tryReload,
                        retryCounter
            );

		} catch (ListenFirstException lfe) {
			Log.warn(lfe);
			Log.info(commandBuilder.receivePrefix + "[ListenFirstException]");
			waitForAnswer(answer, new short[] { 0, 8 }, true);

			if (retryCounter <= 0)
				throw lfe;
			DataConverter.sleepMillis(3000);
			Log.info(
                    commandBuilder.sendPrefix + "recursive call after 3 sec wait time"
            );
			answer.reset();
			sendCommand(
                        answer, recs, goodsIssueReceiveStatus, handleErrors,
                        highBusyCounter, tryNetDiagnose, tryLogin, tryReload,
                        retryCounter
            );

		} catch (NetdiagnoseNeededException ne) {
			if (! tryNetDiagnose)
				// we don't want any more diagnosis
				throw ne;
			diagnose(answer, (short) 0x02, null);
			if (retryCounter <= 0)
				throw ne;
			DataConverter.sleepMillis(3000);
			Log.info(
                    commandBuilder.sendPrefix +
                            "recursive call after 3 sec wait time"
            );
			answer.reset();
			sendCommand(
                        answer, recs, goodsIssueReceiveStatus, handleErrors,
                        highBusyCounter, tryNetDiagnose, tryLogin, tryReload,
                        retryCounter
            );

		} catch (NoPaymentException e) {
			if (!tryReload) {
				throw e;
			}

			// Konfiguration neu laden und Terminal-ID pruefen
			config.reload();
			String terminalID = config.getTerminalID();
			if (!DeviceConfiguration.isValidTerminalID(terminalID)) {
				throw e;
			}

			if (retryCounter > 0) {
				// Wiederholung der Transaktion
				DataConverter.sleepMillis(3000);
				Log.info(commandBuilder.sendPrefix + "recursive call after 3 sec wait time");
				answer.reset();
				sendCommand(answer, recs, goodsIssueReceiveStatus, handleErrors, highBusyCounter, tryNetDiagnose, tryLogin, tryReload, retryCounter);
			} else {
				throw e;
			}
		}
	}

	protected final short waitForAnswer(ZvtPaymentResponse response, short recs, boolean tryCommitted) throws PayException {
		return waitForAnswer(response, new short[] { recs }, tryCommitted);
	}

	private short waitForAnswer(ZvtPaymentResponse response, short[] recs, boolean tryCommitted) throws PayException {
		short rec;
		boolean found;
		do {
			rec = receiveAnswer(response, recs, tryCommitted);
			found = (rec == -1);
			for (int i=0; i<recs.length && !found; i++) {
				found = (rec == recs[i]);
			}
		} while (!found);

		return rec;
	}

	private short receiveAnswer(ZvtPaymentResponse response, short[] recs, boolean tryCommitted) throws PayException {
		short rec = -1;
		boolean nok  = false;
		// bei ListenFirst/UnknownCommand wird nicht quittiert
		boolean skipAck = false;
		try {
			String tlvData = terminal.receiveData();
			rec = ZvtResponseHandler.processResponse(response, tlvData, config);

		} catch (ListenFirstException e) {
			Log.warn(commandBuilder.receivePrefix + "[ListenFirstException]");
			Log.warn("              ListenFirstException ==> get the next cmd and ignore to ACK last cmd");
			short next = receiveAnswer(response, recs, tryCommitted);
			skipAck = true;
			return next;

		} catch (UnknownCommandException e) {
			Log.warn("              UnknownCommandException ==> our ACK hasn't been understood ==> go on (we were to slow)");
			skipAck = true;
			return 4;

		} catch (NoAckException e) {
			Log.warn("              NoAckException (" + e.getMessage() + ") ==> do not ACK last cmd");
			nok = true;
			throw e;

		} catch (CommunicationException ce) {
			nok = true;
			throw ce;

 		} finally {
			if (! nok && ! skipAck) {
				boolean found = false;
				for (int i=0; i<recs.length && !found; i++) {
					found = (rec == recs[i]);
				}
				switch (rec) {
					case 10: {
						terminal.sendData(commandBuilder.ackCommand());
						break;
					}
					case 11: {
						terminal.sendData(commandBuilder.ackCommand());
						break;
					}
					default: {
						if (!found || tryCommitted) {
							terminal.sendData(commandBuilder.ackCommand());
						}
					}
				}
 			}
		}
		return rec;
	}

	//#########################
	//####
	//### INIT
	//####
	//#########################

	public final void sendTokens(ZvtPaymentResponse antwort, String serviceTelephon) throws PayException {
		try {
			StringTokenizer st = new StringTokenizer(serviceTelephon);
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
                sendCommand(
                        antwort, commandBuilder.tokenCommand(token),
                        (short) -1,
                        true,
                        config.getLowBusyCounter()
                );
			}

            sendCommand(
                    antwort, commandBuilder.tokenCommand(null),
                    (short) -1,
                    true,
                    config.getLowBusyCounter()
            );

		} catch (TerminalBusyException e) {
			handleTerminalBusy(antwort);
		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		}
	}

	/**
	 * Bondrucker Belegzeilen, in Bloecken zu 32 Zeilen gesendet
	 * -------------------------------------------------------------
	 */
	public final void printText(ZvtPaymentResponse antwort, String allText) throws PayException {
		try {
			ArrayList textLines = new ArrayList();
			StringTokenizer st = new StringTokenizer(allText, "\r\n");

			int r = 0;
			while (st.hasMoreTokens()) {
				String nextLine = st.nextToken();
				textLines.add(nextLine);
				r += 1;
				if ((r % 32) == 0) {
                    sendCommand(
                            antwort, commandBuilder.receiptLinesCommand(textLines, (!st.hasMoreTokens())),
                            (short) -1,
                            true,
                            config.getLowBusyCounter()
                    );

					textLines.clear();
				}
			}
			// letzte Zeilen senden ...
			if (!textLines.isEmpty()) {
                sendCommand(
                        antwort, commandBuilder.receiptLinesCommand(textLines,true),
                        (short) -1,
                        true,
                        config.getLowBusyCounter()
                );
			}

		} catch (TerminalBusyException e) {
			handleTerminalBusy(antwort);
		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		}
	}

	// Beleg drucken
	// -------------------------------------------------------------

	public final void printReceipt(ZvtPaymentResponse antwort, ReceiptType receiptType) throws PayException {
		try {
			String terminalID = config.getDecryptedMerchantPIN();

            sendCommand(
                    antwort, commandBuilder.receiptCommand(receiptType, terminalID),
                    (short) 0,
                    true,
                    config.getLowBusyCounter()
            );

	    	String textStream = JournalXmlBuilder.buildEntry(
                    (short) 4608,
                    antwort,
                    null
            );
            isoLayer.writeMerchantJournal(textStream);

		} catch (TerminalBusyException e) {
			handleTerminalBusy(antwort);
		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		}
	}


	/**
	 * Beleg drucken
	 * -------------------------------------------------------------
	 */
	public final void printReceiptRange(ZvtPaymentResponse antwort, Integer trace, Integer sequence, ReceiptType receiptType) throws PayException {
		try {
			String terminalID = config.getDecryptedMerchantPIN();

            sendCommand(
                    antwort, commandBuilder.receiptRangeCommand(trace, sequence, receiptType, terminalID),
                    (short) 0,
                    true,
                    config.getLowBusyCounter()
            );

	    	String textStream = JournalXmlBuilder.buildEntry(
                    (short) 4608,
                    antwort,
                    null
            );
            isoLayer.writeMerchantJournal(textStream);

		} catch (TerminalBusyException e) {
			handleTerminalBusy(antwort);
		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		}
	}

	/**
	 * Selbsttest
	 */
	public final void selfTest(ZvtPaymentResponse antwort) throws PayException {

		try {
			Log.info(commandBuilder.sendPrefix + "selftest");
			short[] command = new short[3];
			command[0] = DeviceSettings.sendCounter = CommandCodes.commandCode22[0];
			command[1] = DeviceSettings.receiveCounter = CommandCodes.commandCode22[1];
			command[2] = 0;

            sendCommand(
                    antwort, command,
                    (short) 0,
                    true,
                    config.getLowBusyCounter()
            );

            String textStream = JournalXmlBuilder.buildEntry(
                    (short) 4096,
                    antwort,
                    null
            );
            isoLayer.writeMerchantJournal(textStream);

		} catch (TerminalBusyException e) {
			handleTerminalBusy(antwort);
 		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		}
	}


	/**
	 * Konfiguration mittels Konfigurationsbytes
	 *
	 */
	public final void configure(
			ZvtPaymentResponse antwort,
			int konfigurationsbyte1,
			int konfigurationsbyte2,
			int konfigurationsbyte3,
			int konfigurationsbyte4,
			int konfigurationsbyte5,
			int konfigurationsbyte6
	) throws PayException  {
		try {
			String terminalID = config.getDecryptedMerchantPIN();

            sendCommand(
                    antwort,
                    commandBuilder.parametersCommand(
                        konfigurationsbyte1,
                        konfigurationsbyte2,
                        konfigurationsbyte3,
                        konfigurationsbyte4,
                        konfigurationsbyte5,
                        konfigurationsbyte6,
                        terminalID
                    ),
                    (short) 0,
                    true,
                    config.getLowBusyCounter()
            );

		} catch (TerminalBusyException e) {
			handleTerminalBusy(antwort);
		} catch (CommunicationException e) {
			handleCommunicationException();
			throw e;
 		}
	}
}
