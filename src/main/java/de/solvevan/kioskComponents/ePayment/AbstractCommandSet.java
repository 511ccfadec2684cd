/*
 * Defines the operations a concrete command set must supply: running a command class alone, with
 * key codes, with an amount, or with track-reading options, and requesting a PIN under given
 * constraints. It also holds the device configuration passed at construction and a session
 * reference that starts out null. It carries a block of status command codes as well.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * Base of the command sets that are bound to a device configuration.
 */
public abstract class AbstractCommandSet extends SharedConnection {
	/**
	 * Runs a command identified only by its class. Every abstract operation here reports failure
	 * through PayException.
	 */
	public abstract void execute(short commandClass) throws PayException;
    
    public abstract void executeWithKeys(short commandClass, short commandCode, String amount, short[] keyscodes) throws PayException;
    
    public abstract void executeWithData(short commandClass, short commandCode, String amount) throws PayException;
    
    public abstract void executeWithTracks(short commandClass, short commandCode, boolean useMAC, int timeout, String cardType, String input) throws PayException;
    
    public abstract String requestPin(short commandCode, PINConstraints constraints) throws PayException;

    // status transmission command set
    private static short        STATUS_IDLE_COMMAND = 0;

    /**
     * Payment status codes run from 1 to 13, and their MAC variants follow at 14 to 19.
     */
    private static short        STATUS_PAYMENT_COMMAND = 1;
    private static short        STATUS_PAYMENT_CARD_NO_COMMAND = 2;
    private static short        STATUS_PAYMENT_MONTH_COMMAND = 3;
    private static short        STATUS_PAYMENT_YEAR_COMMAND = 4;
    private static short        STATUS_PAYMENT_VALIDATION_COMMAND = 5;
    private static short        STATUS_PAYMENT_EXPDATE_COMMAND = 6;
    private static short        STATUS_PAYMENT_DRIVER_LICENCE_COMMAND = 7;
    private static short        STATUS_PAYMENT_VEHICLE_REGISTRATION_COMMAND = 8;
    private static short        STATUS_PAYMENT_TRACK2_COMMAND = 9;
    private static short        STATUS_PAYMENT_TRACK3_COMMAND = 10;
    private static short        STATUS_PAYMENT_VALIDATE_COMMAND = 11;
    private static short        STATUS_PAYMENT_DRIVER_LICENCE_VALIDATE_COMMAND = 12;
    private static short        STATUS_PAYMENT_VEHICLE_REGISTRATION_VALIDATE_COMMAND = 13;

    private static short        STATUS_PAYMENT_MAC_COMMAND = 14;
    private static short        STATUS_PAYMENT_MAC_CARD_NO_COMMAND = 15;
    private static short        STATUS_PAYMENT_MAC_MONTH_COMMAND = 16;
    private static short        STATUS_PAYMENT_MAC_YEAR_COMMAND = 17;
    private static short        STATUS_PAYMENT_MAC_VALIDATION_COMMAND = 18;
    private static short        STATUS_PAYMENT_MAC_EXPDATE_COMMAND = 19;

    /**
     * Codes 20 to 26 continue the sequence without gaps, with abort at 27 and the last four
     * commands at 28 to 31.
     */
    private static short        STATUS_RESPONSE_COMMAND = 20;
    private static short        STATUS_RESERVATION_COMMAND = 21;
    private static short        STATUS_RESERVATION2_COMMAND = 22;
    private static short        STATUS_REGISTRATION_COMMAND = 23;
    private static short        STATUS_REFUND_COMMAND = 24;
    private static short        STATUS_COMPLETION_COMMAND = 25;
    private static short        STATUS_REVERSAL_COMMAND = 26;

    private static short        STATUS_ABORT_COMMAND = 27;

    private static short        STATUS_PAYMENT_TLV_COMMAND = 28;
    private static short        STATUS_LOGON_COMMAND = 29;
    private static short        STATUS_DIAGNOSIS_COMMAND = 30;
    private static short        STATUS_RESET_COMMAND = 31;

    /**
     * Null until a subclass assigns it; this class itself never reads it.
     */
    protected AbstractSession session = null;
    /**
     * Set only by the constructor, which stores the argument as given without any check.
     */
    protected DeviceConfiguration link = null;

    protected AbstractCommandSet(DeviceConfiguration link) {
        super();

        this.link = link;
    }

}
