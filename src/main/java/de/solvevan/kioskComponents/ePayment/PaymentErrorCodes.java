/*
 * Maps numeric result codes reported by an electronic payment terminal to English message texts. A
 * static HashMap, built on first use, holds one text per code. getErrorMessage calls the
 * synchronized loadErrorMessages each time and then looks up the code. Codes 0x01 to 0x63 share
 * one generic text, and the listed codes from 0x64 to 0xFF have their own texts, with gaps left
 * unmapped. The named short constants carry the same values as those specific keys. Zero, negative
 * and unmapped codes all yield null.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.HashMap;

/**
 * Simple class with a static method for returning a text message for a given error code.
 */
public final class PaymentErrorCodes
{
	/**
	 * Each named constant has the same value as a key in the message table, for example
	 * CARD_EXPIRED is 0x78 (120), the key for "Card expired". A short passed to getErrorMessage
	 * widens to the same int, so it finds its entry. NO_ERROR is the exception: its key 0 is
	 * stored, but the lookup still returns null for it.
	 */
	private static short NO_ERROR = 0x0;
	private static short CARD_NOT_READABLE = 0x64;
	private static short CARD_DATA_NOT_PRESENT = 0x65;
	private static short PROCESSING_ERROR = 0x66;
	private static short FUNCTION_NOT_PERMITTED_EC = 0x67;
	private static short FUNCTION_NOT_PERMITTED_CREDIT = 0x68;
	private static short TURNOVER_FILE_FULL = 0x6A;
	private static short FUNCTION_DEACTIVATED = 0x6B;
	private static short ABORTED = 0x6C;
	private static short CARD_BLOCKED = 0x6E;
	private static short WRONG_CURRENCY = 0x6F;
	private static short CREDIT_INSUFFICIENT = 0x71;
	private static short CHIP_ERROR = 0x72;
	private static short CARD_DATA_INCORRECT = 0x73;
	private static short BATCH_NOT_POSSIBLE = 0x77;
	private static short CARD_EXPIRED = 0x78;
	private static short CARD_NOT_YET_VALID = 0x79;
	private static short CARD_UNKNOWN = 0x7A;
	private static short GIROCARD_FALLBACK_NOT_POSSIBLE = 0x7B;
	private static short MAGSTRIPE_FALLBACK_NOT_POSSIBLE = 0x7C;
	private static short COMMUNICATION_ERROR = 0x7D;
	private static short FUNCTION_NOT_POSSIBLE = 0x83;
	private static short KEY_MISSING = 0x85;
	private static short PIN_PAD_DEFECTIVE = 0x89;
	private static short PROTOCOL_ERROR = 0x9A;
	private static short DIAL_UP_ERROR = 0x9B;
	private static short PLEASE_WAIT = 0x9C;
	private static short RECEIVER_NOT_READY = 0xA0;
	private static short REMOTE_NOT_RESPONDING = 0xA1;
	private static short NO_CONNECTION = 0xA3;
	private static short GELDKARTE_NOT_POSSIBLE = 0xA4;
	private static short MEMORY_FULL = 0xB1;
	private static short JOURNAL_FULL = 0xB2;
	private static short ALREADY_REVERSED = 0xB4;
	private static short REVERSAL_NOT_POSSIBLE = 0xB5;
	private static short PREAUTH_INCORRECT = 0xB7;
	private static short PREAUTH_ERROR = 0xB8;
	private static short VOLTAGE_LOW = 0xBF;
	private static short CARD_LOCKING_DEFECTIVE = 0xC0;
	private static short MERCHANT_CARD_LOCKED = 0xC1;
	private static short DIAGNOSIS_REQUIRED = 0xC2;
	private static short MAX_AMOUNT_EXCEEDED = 0xC3;
	private static short CARD_PROFILE_INVALID = 0xC4;
	private static short PAYMENT_METHOD_NOT_SUPPORTED = 0xC5;
	private static short CURRENCY_NOT_APPLICABLE = 0xC6;
	private static short AMOUNT_TOO_SMALL = 0xC8;
	private static short MAX_AMOUNT_TOO_SMALL = 0xC9;
	private static short EURO_ONLY = 0xCB;
	private static short PRINTER_NOT_READY = 0xCC;
	private static short CASHBACK_NOT_POSSIBLE = 0xCD;
	private static short SERVICE_CARD_NOT_PERMITTED = 0xD2;
	private static short CARD_INSERTED = 0xDC;
	private static short CARD_EJECT_ERROR = 0xDD;
	private static short CARD_INSERT_ERROR = 0xDE;
	private static short REMOTE_MAINTENANCE = 0xE0;
	private static short CARD_READER_DEFECTIVE = 0xE2;
	private static short SHUTTER_CLOSED = 0xE3;
	private static short TERMINAL_ACTIVATION_REQUIRED = 0xE4;
	private static short GOODS_GROUP_NOT_FOUND = 0xE7;
	private static short GOODS_TABLE_MISSING = 0xE8;
	private static short RESTRICTION_CODE_NOT_PERMITTED = 0xE9;
	private static short CARD_CODE_NOT_PERMITTED = 0xEA;
	private static short PIN_ALGORITHM_UNKNOWN = 0xEB;
	private static short PIN_PROCESSING_NOT_POSSIBLE = 0xEC;
	private static short PIN_PAD_FAILURE = 0xED;
	private static short OPEN_BATCH_PRESENT = 0xF0;
	private static short EC_OFFLINE_ERROR = 0xF1;
	private static short OPT_ERROR = 0xF5;
	private static short OPT_DATA_UNAVAILABLE = 0xF6;
	private static short OFFLINE_TRANSMISSION_ERROR = 0xFA;
	private static short TURNOVER_DATA_DEFECTIVE = 0xFB;
	private static short DEVICE_MISSING = 0xFC;
	private static short BAUDRATE_UNSUPPORTED = 0xFD;
	private static short REGISTER_UNKNOWN = 0xFE;
	/**
	 * 0xFF is 255, the highest key in the table. As a short it stays positive. Read as a signed
	 * byte it would be -1, which would fail the greater-than-zero check in getErrorMessage.
	 */
	private static short SYSTEM_ERROR = 0xFF;
	/**
	 * Stays null until the first call to loadErrorMessages. After that it holds Integer keys and
	 * String values. It is only read through getErrorMessage, which builds the table first.
	 */
	private static HashMap ERROR_MESSAGES = null;
	
	/**
	 * Synchronized on the class, so two threads making the first call cannot both build the table.
	 * The second thread blocks until the first has filled it completely, then sees a non-null map
	 * and returns.
	 */
	private static synchronized void loadErrorMessages()
	{
		// The null check makes the build happen once. Every later call only takes the lock, finds
		// the map present and returns without touching it.
		if (ERROR_MESSAGES == null)
		{
			// The map is assigned before it is filled. Other threads cannot see it half built,
			// because getErrorMessage reads it only after its own call to this synchronized method
			// has returned.
			ERROR_MESSAGES = new HashMap();
			// Key 0 is stored for completeness, but getErrorMessage requires a code greater than
			// zero. A lookup of 0 therefore returns null, not "No error".
			ERROR_MESSAGES.put(new Integer(0x00),"No error");
			// Codes up to 0x63 all share one generic text. The loop after these entries fills in
			// every code from 0x01 to 0x63, for example 0x0A (10) and 0x1F (31) as well.
			ERROR_MESSAGES.put(new Integer(0x01),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x02),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x03),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x04),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x05),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x06),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x07),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x08),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x09),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x10),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x11),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x12),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x13),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x14),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x15),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x16),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x17),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x18),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x19),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x20),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x21),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x22),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x23),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x24),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x25),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x26),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x27),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x28),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x29),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x30),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x31),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x32),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x33),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x34),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x35),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x36),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x37),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x38),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x39),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x40),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x41),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x42),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x43),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x44),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x45),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x46),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x47),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x48),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x49),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x50),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x51),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x52),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x53),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x54),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x55),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x56),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x57),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x58),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x59),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x60),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x61),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x62),"Error from network operator/authorisation system");
			ERROR_MESSAGES.put(new Integer(0x63),"Error from network operator/authorisation system");
			// put replaces the value for a key that already exists, so the codes added one by one
			// above are rewritten with the same text and no duplicates arise. After the loop the
			// table holds 100 keys, 0x00 through 0x63.
			for (int code = 0x01; code <= 0x63; code++)
			{
				// Boxing a fresh Integer per code is fine as a key, because Integer compares and
				// hashes by numeric value. A later lookup with another Integer of the same value
				// finds this entry.
				ERROR_MESSAGES.put(new Integer(code),"Error from network operator/authorisation system");
			}
			// From 0x64 (100) upward, only the codes listed here get a text. Values in between,
			// such as 0x69, 0x70, 0x74 or 0x7E to 0x82, have no key, so getErrorMessage returns
			// null for them. Counting these specific entries, the finished table holds 174 keys.
			ERROR_MESSAGES.put(new Integer(0x64),"Card not readable (LRC-/parity-error)");
			ERROR_MESSAGES.put(new Integer(0x65),"Card-data not present (neither track-data nor chip found)");
			ERROR_MESSAGES.put(new Integer(0x66),"Processing-error (also for problems with card-reader mechanism)");
			ERROR_MESSAGES.put(new Integer(0x67),"Function not permitted for ec- and Maestro-cards");
			ERROR_MESSAGES.put(new Integer(0x68),"Function not permitted for credit- and tank-cards");
			ERROR_MESSAGES.put(new Integer(0x6A),"Turnover-file full");
			ERROR_MESSAGES.put(new Integer(0x6B),"Function deactivated (PT not registered)");
			ERROR_MESSAGES.put(new Integer(0x6C),"Abort via time-out or abort-key");
			ERROR_MESSAGES.put(new Integer(0x6E),"Card in blocked-list (response to command 06 E4)");
			ERROR_MESSAGES.put(new Integer(0x6F),"Wrong currency");
			ERROR_MESSAGES.put(new Integer(0x71),"Credit not sufficient (chip-card)");
			ERROR_MESSAGES.put(new Integer(0x72),"Chip error");
			ERROR_MESSAGES.put(new Integer(0x73),"Card-data incorrect (e.g. country-key check, checksum-error)");
			ERROR_MESSAGES.put(new Integer(0x77),"End-of-day batch not possible");
			ERROR_MESSAGES.put(new Integer(0x78),"Card expired");
			ERROR_MESSAGES.put(new Integer(0x79),"Card not yet valid");
			ERROR_MESSAGES.put(new Integer(0x7A),"Card unknown");
			ERROR_MESSAGES.put(new Integer(0x7B),"Fallback to magnetic stripe for girocard not possible");
			ERROR_MESSAGES.put(new Integer(0x7C),"Fallback to magnetic stripe not possible (used for non girocard cards)");
			ERROR_MESSAGES.put(new Integer(0x7D),"Communication error (communication module does not answer or is not present)");
			ERROR_MESSAGES.put(new Integer(0x83),"Function not possible");
			ERROR_MESSAGES.put(new Integer(0x85),"Key missing");
			// 0x89 and 0xED map to the same text "PIN-pad defective". A caller that has only the
			// message cannot tell which of the two codes the terminal reported.
			ERROR_MESSAGES.put(new Integer(0x89),"PIN-pad defective");
			ERROR_MESSAGES.put(new Integer(0x9A),"Protocol error");
			ERROR_MESSAGES.put(new Integer(0x9B),"Error from dial-up/communication fault");
			ERROR_MESSAGES.put(new Integer(0x9C),"Please wait");
			ERROR_MESSAGES.put(new Integer(0xA0),"Receiver not ready");
			ERROR_MESSAGES.put(new Integer(0xA1),"Remote station does not respond");
			ERROR_MESSAGES.put(new Integer(0xA3),"No connection");
			ERROR_MESSAGES.put(new Integer(0xA4),"Submission of Geldkarte not possible");
			ERROR_MESSAGES.put(new Integer(0xB1),"Memory full");
			ERROR_MESSAGES.put(new Integer(0xB2),"Merchant-journal full");
			ERROR_MESSAGES.put(new Integer(0xB4),"Already reversed");
			ERROR_MESSAGES.put(new Integer(0xB5),"Reversal not possible");
			ERROR_MESSAGES.put(new Integer(0xB7),"Pre-authorisation incorrect (amount too high) or amount wrong");
			ERROR_MESSAGES.put(new Integer(0xB8),"Error pre-authorisation");
			ERROR_MESSAGES.put(new Integer(0xBF),"Voltage supply to low (external power supply)");
			ERROR_MESSAGES.put(new Integer(0xC0),"Card locking mechanism defective");
			ERROR_MESSAGES.put(new Integer(0xC1),"Merchant-card locked");
			ERROR_MESSAGES.put(new Integer(0xC2),"Diagnosis required");
			ERROR_MESSAGES.put(new Integer(0xC3),"Maximum amount exceeded");
			ERROR_MESSAGES.put(new Integer(0xC4),"Card-profile invalid. New card-profiles must be loaded.");
			ERROR_MESSAGES.put(new Integer(0xC5),"Payment method not supported");
			ERROR_MESSAGES.put(new Integer(0xC6),"Currency not applicable");
			ERROR_MESSAGES.put(new Integer(0xC8),"Amount zu small");
			ERROR_MESSAGES.put(new Integer(0xC9),"Max. transaction-amount zu small");
			ERROR_MESSAGES.put(new Integer(0xCB),"Function only allowed in EURO");
			ERROR_MESSAGES.put(new Integer(0xCC),"Printer not ready");
			ERROR_MESSAGES.put(new Integer(0xCD),"Cashback not possible");
			ERROR_MESSAGES.put(new Integer(0xD2),"Function not permitted for service-cards/bank-customer-cards");
			ERROR_MESSAGES.put(new Integer(0xDC),"Card inserted");
			ERROR_MESSAGES.put(new Integer(0xDD),"Error during card-eject (for motor-insertion reader)");
			ERROR_MESSAGES.put(new Integer(0xDE),"Error during card-insertion (for motor-insertion reader)");
			ERROR_MESSAGES.put(new Integer(0xE0),"Remote-maintenance activated");
			ERROR_MESSAGES.put(new Integer(0xE2),"Card-reader does not answer / card-reader defective");
			ERROR_MESSAGES.put(new Integer(0xE3),"Shutter closed");
			ERROR_MESSAGES.put(new Integer(0xE4),"Terminal activation required");
			ERROR_MESSAGES.put(new Integer(0xE7),"Min. one goods-group not found");
			ERROR_MESSAGES.put(new Integer(0xE8),"No goods-groups-table loaded");
			ERROR_MESSAGES.put(new Integer(0xE9),"Restriction-code not permitted");
			ERROR_MESSAGES.put(new Integer(0xEA),"Card-code not permitted (e.g. card not activated via Diagnosis)");
			ERROR_MESSAGES.put(new Integer(0xEB),"Function not executable (PIN-algorithm unknown)");
			ERROR_MESSAGES.put(new Integer(0xEC),"PIN-processing not possible");
			ERROR_MESSAGES.put(new Integer(0xED),"PIN-pad defective");
			ERROR_MESSAGES.put(new Integer(0xF0),"Open end-of-day batch present");
			ERROR_MESSAGES.put(new Integer(0xF1),"Ec-cash/Maestro offline error");
			ERROR_MESSAGES.put(new Integer(0xF5),"OPT-error");
			ERROR_MESSAGES.put(new Integer(0xF6),"OPT-data not available (= OPT personalisation required)");
			ERROR_MESSAGES.put(new Integer(0xFA),"Error transmitting offline-transactions (clearing error)");
			ERROR_MESSAGES.put(new Integer(0xFB),"Turnover data-set defective");
			ERROR_MESSAGES.put(new Integer(0xFC),"Necessary device not present or defective");
			ERROR_MESSAGES.put(new Integer(0xFD),"Baudrate not supported");
			ERROR_MESSAGES.put(new Integer(0xFE),"Register unknown");
			// Nothing is stored above 0xFF. A code such as 0x100 (256) is unmapped and yields
			// null, as does any code outside the byte range that reaches getErrorMessage.
			ERROR_MESSAGES.put(new Integer(0xFF),"System error");
		}
	}
	
	/**
	 * Return the text message for the given error code.
	 * @return The text message for the given error code, <code>null</code> if the error code is unknown or zero ("no error").
	 */
	public static final String getErrorMessage(int probableErrorCode)
	{
		// Called on every lookup so that the table is guaranteed to exist. Each call acquires the
		// class lock, even after the table is built, because the check runs inside the
		// synchronized method.
		loadErrorMessages();
		// Boxed once so that the same object serves both the containsKey and the get on the next
		// line.
		Integer asObject = new Integer(probableErrorCode);
		// The code must be positive and present as a key; otherwise the result is null. For
		// example, 0x78 (120) returns "Card expired" and 0x01 returns the generic text. Meanwhile
		// 0, -5 and 0x69 each return null. containsKey followed by get means two lookups for a
		// hit. The cast is needed because the raw map returns Object.
		return probableErrorCode > 0 && ERROR_MESSAGES.containsKey(asObject) ? (String) ERROR_MESSAGES.get(asObject) : null;
	}
}
