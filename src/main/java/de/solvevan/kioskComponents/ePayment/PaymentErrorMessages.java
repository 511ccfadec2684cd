/*
 * Translates a two-byte payment terminal result code into a readable English message, using one
 * lookup table that all callers share and that is built on first use. The public static lookup
 * method combines an upper and a lower byte into one integer key. It builds the table through a
 * synchronized initialiser if it does not exist yet, and returns the stored text only when the
 * caller's status is positive. The table is a static volatile map that is filled in a local map
 * and published in a single assignment, so concurrent callers see either no table or a complete
 * one. Every result is either a stored message or an empty string.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.HashMap;

/**
 * Holds only static state: the class declares no constructor and no instance fields, so calling
 * the lookup method needs no object and every caller reads the same table.
 */
public final class PaymentErrorMessages {

	/**
	 * Shared code-to-text table with boxed Integer keys from 0x0000 to 0xffff and String values.
	 * It stays null until the first lookup triggers initialisation and is assigned only inside the
	 * initialiser, after the map is full. Because it is volatile, a thread that reads a non-null
	 * reference outside the lock also sees every entry that was put before the reference was
	 * assigned.
	 */
	private static volatile HashMap errorMessages = null;

	/**
	 * Initialisiert Hashmap errorMessages mit allen Errorcodes
	 *  
	 */
	private static synchronized void initErrorMessages() {
		// Second null check, made while holding the class lock (the method is static
		// synchronized). Two threads can both see null in the lookup method and both call in here;
		// this check makes the later one return at once instead of building the table again.
		if (errorMessages == null) {
			// This local map has the same name as the field and hides it, so every put below goes
			// into a map that no other thread can reach yet, while the field stays null. Filling
			// the field directly would let an unsynchronized reader see a half-filled table and
			// return an empty string for a code that was about to be added.
			HashMap errorMessages = new HashMap();
			// Keys are boxed Integer values and must equal the Integer built in the lookup method.
			// This works because Integer compares and hashes by its int value, so the two boxes
			// need not be the same object. Entry 0x0000 is returned only for a positive status
			// with both bytes zero.
			errorMessages.put(new Integer(0x0000), "no error");
			errorMessages.put(new Integer(0xf448), "polling memory full");
			errorMessages.put(new Integer(0xf449), "remote transmission driver error");
			errorMessages.put(new Integer(0xf44a), "general parameter error");
			errorMessages.put(new Integer(0xf44b), "RESET required");
			errorMessages.put(new Integer(0xf44c), "logon required");
			errorMessages.put(new Integer(0xf44d), "transaction still in progress");
			errorMessages.put(new Integer(0xf44d), "transaction still in progress");
			errorMessages.put(new Integer(0xf44e), "error writing terminal base data");
			errorMessages.put(new Integer(0xf44f), "error writing dial data for payment");
			errorMessages.put(new Integer(0xf450), "error writing dial data for maintenance (TMS)");
			errorMessages.put(new Integer(0xf451), "error writing dial data for transfer");
			errorMessages.put(new Integer(0xf452), "error writing dial data for key management (OPT)");
			errorMessages.put(new Integer(0xf453), "known parameters successfully written, but parameters remaining");
			errorMessages.put(new Integer(0xf454), "not all parameters read successfully");
			// From here to the last key below 0xfd00, every key has the upper byte 0xfc. For
			// example, bytes 0xfc and 0x3c form key 0xfc3c, which returns "no card swiped".
			errorMessages.put(new Integer(0xfc11), "wrong voucher number");
			// Several keys share one text, as here and in later blocks. Each key is stored
			// separately, so a caller that must tell such codes apart has to keep the numeric code
			// rather than compare returned strings.
			errorMessages.put(new Integer(0xfc18), "internal procedure error");
			errorMessages.put(new Integer(0xfc19), "internal procedure error");
			errorMessages.put(new Integer(0xfc1a), "internal procedure error");
			errorMessages.put(new Integer(0xfc1b), "incorrect amount");
			errorMessages.put(new Integer(0xfc1c), "card not removed");
			errorMessages.put(new Integer(0xfc1d), "internal procedure error");
			errorMessages.put(new Integer(0xfc1e), "POS number incorrect");
			errorMessages.put(new Integer(0xfc1f), "voucher number incorrect");
			errorMessages.put(new Integer(0xfc20), "incorrect function type");
			errorMessages.put(new Integer(0xfc21), "incorrect card profile index");
			errorMessages.put(new Integer(0xfc22), "function not supported");
			errorMessages.put(new Integer(0xfc23), "select ADF error");
			errorMessages.put(new Integer(0xfc24), "display error");
			errorMessages.put(new Integer(0xfc25), "error in PINPad communication");
			errorMessages.put(new Integer(0xfc26), "connecting error");
			errorMessages.put(new Integer(0xfc27), "error at receipt of AS");
			errorMessages.put(new Integer(0xfc28), "CheckMsg error");
			errorMessages.put(new Integer(0xfc29), "auto cancellation error");
			errorMessages.put(new Integer(0xfc2a), "Start_Aut error");
			errorMessages.put(new Integer(0xfc2b), "printer error");
			errorMessages.put(new Integer(0xfc2c), "magnetic card expired data");
			errorMessages.put(new Integer(0xfc2d), "start manual cancellation");
			errorMessages.put(new Integer(0xfc2e), "no ENQ from CPU");
			errorMessages.put(new Integer(0xfc2f), "no ACK on Request-Msg.");
			errorMessages.put(new Integer(0xfc30), "no reply from CPU");
			errorMessages.put(new Integer(0xfc31), "no reply after 120 seconds");
			errorMessages.put(new Integer(0xfc32), "data transmission reply incorrect");
			errorMessages.put(new Integer(0xfc33), "data transmission check-sum incorrect");
			errorMessages.put(new Integer(0xfc34), "no ACK on Confirmation-Msg");
			errorMessages.put(new Integer(0xfc35), "wrong driver selected");
			errorMessages.put(new Integer(0xfc36), "data conversion error");
			errorMessages.put(new Integer(0xfc37), "transaction save error");
			errorMessages.put(new Integer(0xfc38), "customer abort error");
			errorMessages.put(new Integer(0xfc39), "incorrect password");
			errorMessages.put(new Integer(0xfc3a), "no payment system ready for operation");
			errorMessages.put(new Integer(0xfc3b), "card unknown or invalid");
			errorMessages.put(new Integer(0xfc3c), "no card swiped");
			errorMessages.put(new Integer(0xfc3d), "card invalid");
			errorMessages.put(new Integer(0xfc3e), "cards not ready for operation");
			errorMessages.put(new Integer(0xfc3f), "network diagnosis required");
			errorMessages.put(new Integer(0xfc40), "payment type invalid");
			errorMessages.put(new Integer(0xfc41), "cancellation not possible");
			errorMessages.put(new Integer(0xfc42), "start-up procedure required");
			errorMessages.put(new Integer(0xfc43), "network diagnosis required");
			errorMessages.put(new Integer(0xfc44), "payment system invalid");
			errorMessages.put(new Integer(0xfc45), "ECR/SSM reconciliation required, TransAccu full");
			errorMessages.put(new Integer(0xfc46), "PP time-out value invalid");
			errorMessages.put(new Integer(0xfc47), "payment type changes");
			errorMessages.put(new Integer(0xfc48), "no transactions present");
			errorMessages.put(new Integer(0xfc49), "transactions for local ECR/SSM reconciliation present");
			errorMessages.put(new Integer(0xfc4a), "transactions for variable ECR/SSM reconciliation present");
			errorMessages.put(new Integer(0xfc4b), "transaction for local and variable ECR/SSM reconciliation present");
			errorMessages.put(new Integer(0xfc4c), "Pin required");
			errorMessages.put(new Integer(0xfc4d), "transact memory is full");
			errorMessages.put(new Integer(0xfc4e), "other TID already entered in PP");
			errorMessages.put(new Integer(0xfc4f), "application still busy");
			errorMessages.put(new Integer(0xfc50), "Pcard procedure error");
			errorMessages.put(new Integer(0xfc51), "GeldKarte procedure error");
			errorMessages.put(new Integer(0xfc52), "card not removed");
			errorMessages.put(new Integer(0xfc53), "time out card reader");
			errorMessages.put(new Integer(0xfc54), "card can not be read");
			errorMessages.put(new Integer(0xfc55), "card invalid");
			errorMessages.put(new Integer(0xfc56), "expiry date incorrect");
			errorMessages.put(new Integer(0xfc57), "card unknown");
			errorMessages.put(new Integer(0xfc58), "manual card input");
			errorMessages.put(new Integer(0xfc59), "incorrect expiry date entered");
			errorMessages.put(new Integer(0xfc5a), "manual card data input incorrect");
			errorMessages.put(new Integer(0xfc5b), "general error");
			errorMessages.put(new Integer(0xfc5c), "ECR/SSM abort");
			errorMessages.put(new Integer(0xfc5d), "incorrect menu set-up data type");
			errorMessages.put(new Integer(0xfc5e), "menu set-up initialisation error");
			errorMessages.put(new Integer(0xfc5f), "menu set-up pointer error");
			errorMessages.put(new Integer(0xfc60), "menu set-up index error");
			errorMessages.put(new Integer(0xfc61), "exception error");
			errorMessages.put(new Integer(0xfc62), "exception error");
			errorMessages.put(new Integer(0xfc63), "incorrect amount");
			errorMessages.put(new Integer(0xfc64), "incorrect keypad input");
			errorMessages.put(new Integer(0xfc65), "incorrect card data");
			errorMessages.put(new Integer(0xfc66), "protocol error (GICC, Makatel)");
			errorMessages.put(new Integer(0xfc67), "transaction check incorrect");
			errorMessages.put(new Integer(0xfc68), "transaction save incorrect");
			errorMessages.put(new Integer(0xfc69), "database transmission incorrect");
			errorMessages.put(new Integer(0xfc6a), "database request incorrect");
			errorMessages.put(new Integer(0xfc6b), "incorrect menu set-up data type");
			errorMessages.put(new Integer(0xfc6c), "incorrect card profile index");
			errorMessages.put(new Integer(0xfc6d), "incorrect password");
			errorMessages.put(new Integer(0xfc6e), "transaction not available");
			errorMessages.put(new Integer(0xfc6f), "command processed internally");
			errorMessages.put(new Integer(0xfc70), "menu exit error");
			errorMessages.put(new Integer(0xfc71), "menu in basic status");
			errorMessages.put(new Integer(0xfc72), "RFU");
			errorMessages.put(new Integer(0xfc73), "card data processing incorrect");
			errorMessages.put(new Integer(0xfc74), "Vu number incorrect");
			errorMessages.put(new Integer(0xfc75), "network provider selection incorrect");
			errorMessages.put(new Integer(0xfc76), "initialisation error");
			errorMessages.put(new Integer(0xfc77), "network error");
			errorMessages.put(new Integer(0xfc78), "GICC database error");
			errorMessages.put(new Integer(0xfc79), "conversion error");
			errorMessages.put(new Integer(0xfc7a), "network interface error");
			errorMessages.put(new Integer(0xfc7b), "GICC initialisation error");
			errorMessages.put(new Integer(0xfc7c), "magnetic card accepted (swipe reader)");
			errorMessages.put(new Integer(0xfc7d), "magnetic card inserted (insert reader)");
			errorMessages.put(new Integer(0xfc7e), "asynchronous chip card inserted");
			errorMessages.put(new Integer(0xfc7f), "synchronous chip card (I2C) inserted");
			errorMessages.put(new Integer(0xfc80), "synchronous chip card (3-line) inserted");
			errorMessages.put(new Integer(0xfc81), "synchronous chip card (2-line) inserted");
			errorMessages.put(new Integer(0xfc82), "TID must be entered first");
			errorMessages.put(new Integer(0xfc83), "GeldKarte loading error");
			errorMessages.put(new Integer(0xfc84), "no terminal user logon");
			errorMessages.put(new Integer(0xfc85), "no PINPad user logon");
			errorMessages.put(new Integer(0xfc86), "GeldKarte processing incorrect");
			errorMessages.put(new Integer(0xfc87), "invalid GeldKarte amount");
			errorMessages.put(new Integer(0xfc88), "invalid GeldKarte print token");
			errorMessages.put(new Integer(0xfc89), "GeldKarte database error");
			errorMessages.put(new Integer(0xfc8a), "system error");
			errorMessages.put(new Integer(0xfc8b), "chip error, loading amount refund");
			errorMessages.put(new Integer(0xfc8c), "loading not possible");
			errorMessages.put(new Integer(0xfc8d), "unloading not possible");
			errorMessages.put(new Integer(0xfc8e), "chip error");
			errorMessages.put(new Integer(0xfc8f), "PIN wrong too often");
			errorMessages.put(new Integer(0xfc90), "unloading cancelled");
			errorMessages.put(new Integer(0xfc91), "loading cancelled");
			errorMessages.put(new Integer(0xfc92), "time out error");
			errorMessages.put(new Integer(0xfc93), "format error");
			errorMessages.put(new Integer(0xfc94), "system error, no refund");
			errorMessages.put(new Integer(0xfc95), "chip error, no refund");
			errorMessages.put(new Integer(0xfc96), "dynamic memory processing");
			errorMessages.put(new Integer(0xfc97), "file creation error");
			errorMessages.put(new Integer(0xfc98), "function can be continued");
			errorMessages.put(new Integer(0xfc99), "exchange merchant card (error group A)");
			errorMessages.put(new Integer(0xfc9a), "GK payment OK, no HK transaction");
			errorMessages.put(new Integer(0xfc9b), "journal data transmission error");
			errorMessages.put(new Integer(0xfc9c), "alive dialog error");
			errorMessages.put(new Integer(0xfc9d), "cancellation required");
			errorMessages.put(new Integer(0xfc9e), "no memory available");
			errorMessages.put(new Integer(0xfc9f), "DSM call error");
			errorMessages.put(new Integer(0xfca0), "card deleted");
			errorMessages.put(new Integer(0xfca1), "file access error");
			errorMessages.put(new Integer(0xfca2), "currency for payment system not permitted");
			errorMessages.put(new Integer(0xfca3), "Date/time invalid");
			errorMessages.put(new Integer(0xfca4), "invalid SM module set");
			errorMessages.put(new Integer(0xfca5), "manual card data input not permitted");
			errorMessages.put(new Integer(0xfca6), "Init dialogue error in BMP 58");
			errorMessages.put(new Integer(0xfca7), "Init dialogue error in BMP 114");
			errorMessages.put(new Integer(0xfca8), "Init dialogue error in BMP 115");
			errorMessages.put(new Integer(0xfca9), "Init dialogue error in BMP 116");
			errorMessages.put(new Integer(0xfcaa), "Init dialogue error in BMP 117");
			errorMessages.put(new Integer(0xfcab), "Init dialogue error in BMP 118");
			errorMessages.put(new Integer(0xfcac), "Init dialogue error in BMP 46");
			errorMessages.put(new Integer(0xfcad), "Service Code check error");
			errorMessages.put(new Integer(0xfcae), "parameter BMP60 evaluation error");
			// The keys jump from 0xfcae to 0xfcd0. Codes in such gaps, for example 0xfcb0, have no
			// entry, and the lookup returns an empty string for them, just as for any other
			// unknown code.
			errorMessages.put(new Integer(0xfcd0), "one or more product categories in ECR/SSM request not permitted");
			errorMessages.put(new Integer(0xfcd1), "card limit exceeded");
			errorMessages.put(new Integer(0xfcd2), "ECR/SSM command NEC data (BMP66) incorrect (too many product categories)");
			errorMessages.put(new Integer(0xfcd3), "telephonic authorisation necessary");
			errorMessages.put(new Integer(0xfcd4), "card or card type to often used (Online-PIN, Ages)");
			errorMessages.put(new Integer(0xfce0), "currency change to EURO necessary");
			errorMessages.put(new Integer(0xfce1), "merchant card: currency ID change not possible");
			errorMessages.put(new Integer(0xfce2), "pre-authorisation error");
			errorMessages.put(new Integer(0xfce3), "ECR/SSM acknowledgement for commodity release missing");
			errorMessages.put(new Integer(0xfce4), "ECR/SSM command presently not allowed");
			errorMessages.put(new Integer(0xfce5), "GK service info present, initial start-up necessary");
			errorMessages.put(new Integer(0xfce6), "reverse entry not successful ( wrong commodity release acknowledgement)");
			errorMessages.put(new Integer(0xfce7), "OPT error");
			errorMessages.put(new Integer(0xfce8), "maintenance active");
			errorMessages.put(new Integer(0xfce9), "system error");
			errorMessages.put(new Integer(0xfcea), "online transaction not possible");
			errorMessages.put(new Integer(0xfceb), "transaction with this card not possible (purchase category)");
			// The four keys 0xfcec to 0xfcef all map to the same text, so the returned string
			// alone does not show which of the four codes arrived.
			errorMessages.put(new Integer(0xfcec), "reserved");
			errorMessages.put(new Integer(0xfced), "reserved");
			errorMessages.put(new Integer(0xfcee), "reserved");
			errorMessages.put(new Integer(0xfcef), "reserved");
			errorMessages.put(new Integer(0xfcf0), "cash back permitted");
			errorMessages.put(new Integer(0xfcf1), "Start Date Missing");
			errorMessages.put(new Integer(0xfcf2), "Issue Number Missing");
			errorMessages.put(new Integer(0xfcf3), "Start Date and Issue Number Missing");
			errorMessages.put(new Integer(0xfcf4), "Cash back Ceiling Limit Exceeded");
			errorMessages.put(new Integer(0xfcf5), "Voice Referral Not Possible");
			errorMessages.put(new Integer(0xfcf6), "Transaction Ceiling Limit Exceeded");
			errorMessages.put(new Integer(0xfcf7), "Invalid Signature");
			errorMessages.put(new Integer(0xfcf8), "Bad MAC \u2013 Call Help Desk");
			errorMessages.put(new Integer(0xfcf9), "Expiry Date Missing");
			errorMessages.put(new Integer(0xfcfa), "Offline Store Full \u2013 Call Help Desk");
			errorMessages.put(new Integer(0xfcfb), "retailer journal is full");
			errorMessages.put(new Integer(0xfcfc), "pre-authorisation amount limit exceeded");
			// Keys 0xfd44 to 0xfd7a form a separate block with the upper byte 0xfd. Keys between
			// the blocks, such as 0xfd00, are not in the map and give an empty string.
			errorMessages.put(new Integer(0xfd44), "AC13, AC91, error in communication set-up at ec-cash, but ELV is possible");
			errorMessages.put(new Integer(0xfd45), "OLV: AC51 or AC65: switching to ec-cash");
			errorMessages.put(new Integer(0xfd46), "OLV: AC51 or AC65: switching to \u201eDoch\u201c-function");
			errorMessages.put(new Integer(0xfd47), "hybrid card reader without locking: ec-card removed, new transaction with assumption of amount");
			errorMessages.put(new Integer(0xfd48), "EMV: fall back from chip- to magnet-payment");
			errorMessages.put(new Integer(0xfd49), "ISO-2-error during PINPad communication");
			errorMessages.put(new Integer(0xfd4a), "OLV in case of need: AC will be configured from Host");
			errorMessages.put(new Integer(0xfd76), "card not yet valid");
			errorMessages.put(new Integer(0xfd77), "function with bank customer card not allowed");
			errorMessages.put(new Integer(0xfd78), "read error magnet card, parity or LRC");
			errorMessages.put(new Integer(0xfd79), "OLV with merchants risk possible");
			errorMessages.put(new Integer(0xfd7a), "APL_ERR_EC_CASH_POSSIBLE_NODISP");
			// Keys with the upper byte 0xfe hold longer explanatory sentences. The lookup returns
			// them exactly as stored, with no trimming or shortening.
			errorMessages.put(new Integer(0xfe00), "Payment Kind is missing from the ECR request message, so the transaction cannot proceed");
			errorMessages.put(new Integer(0xfe01), "Cash back amount cannot be more than the total transaction value (i.e. sale amount + cash amount)");
			errorMessages.put(new Integer(0xfe02), "Invalid start date format sent by the ECR (month digits are either less than 01 or greater than 12)");
			errorMessages.put(new Integer(0xfe03), "Issue number sent by the ECR is too long (i.e. greater than 2 digits in length).");
			errorMessages.put(new Integer(0xfe04), "Fallback to keyed is not allowed (disabled in the terminal\u2019s datasets received from TMS)");
			errorMessages.put(new Integer(0xfe05), "'Request Last Transaction' command was not completed successfully");
			errorMessages.put(new Integer(0xfe06), "Unknown command received from the ECR");
			errorMessages.put(new Integer(0xfe07), "Wrong card type (a non-transaction card was inserted into the terminal, e.g. Supervisor card)");
			errorMessages.put(new Integer(0xfe08), "EMV Application Blocked");
			errorMessages.put(new Integer(0xfe09), "EMV Card Blocked");
			errorMessages.put(new Integer(0xfe0a), "EMV Card Not Activated");
			errorMessages.put(new Integer(0xfe0b), "EMV Card Absent");
			errorMessages.put(new Integer(0xfe0c), "EMV Transaction Abandon");
			errorMessages.put(new Integer(0xfe0d), "Transaction type not allowed for card");
			errorMessages.put(new Integer(0xfe0e), "Reversal not available");
			errorMessages.put(new Integer(0xfe0f), "Unknown card, please use manual procedure");
			errorMessages.put(new Integer(0xfe10), "Transaction type not allowed for card");
			errorMessages.put(new Integer(0xfe11), "Invalid Card \u2013 card has invalid luhn check digit");
			errorMessages.put(new Integer(0xfe12), "Invalid Card \u2013 track2 data has an invalid format");
			errorMessages.put(new Integer(0xfe13), "Invalid Card \u2013 Service Code incorrect");
			errorMessages.put(new Integer(0xfe14), "Invalid Card \u2013 PAN length incorrect");
			errorMessages.put(new Integer(0xfe15), "Dataset disabled");
			errorMessages.put(new Integer(0xfe16), "Card not supported");
			errorMessages.put(new Integer(0xfe17), "Non-ECR initiated transactions are disabled on the terminal");
			errorMessages.put(new Integer(0xfe18), "Pre-valid card");
			errorMessages.put(new Integer(0xfe19), "Invalid start date");
			errorMessages.put(new Integer(0xfe1a), "Invalid expiry date");
			errorMessages.put(new Integer(0xfe1b), "Invalid issue number length");
			errorMessages.put(new Integer(0xfe1c), "Reversal not enabled");
			errorMessages.put(new Integer(0xfe1d), "Reversal not permitted");
			errorMessages.put(new Integer(0xfe1e),"Card could not be read- fallback form ICC to magnatic stripe is not allowed (Disabled in the terminal\u2019s datasets received from TMS)");
			
			
			// Keys with the upper byte 0x27 sit in the same map as the 0xf4 to 0xfe blocks, and
			// all of their texts start with "network provider:", which marks this group in the
			// returned string. Example: bytes 0x27 and 0x55 give 0x2700 + 0x55 = 0x2755, which
			// returns "network provider: incorrect PIN". Key 0x2700 has a success text, yet it is
			// returned the same way as the error texts.
			errorMessages.put(new Integer(0x2700), "network provider: function carried out error free");
			errorMessages.put(new Integer(0x2702), "network provider: rejected, telephone authorisation possible");
			errorMessages.put(new Integer(0x2703), "network provider: invalid contract company number");
			errorMessages.put(new Integer(0x2704), "network provider: used card not accepted");
			errorMessages.put(new Integer(0x2705), "network provider: bank sorting code frozen");
			errorMessages.put(new Integer(0x2706), "network provider: system error");
			errorMessages.put(new Integer(0x2709), "network provider: delayed authorisation processing");
			errorMessages.put(new Integer(0x2712), "network provider: transaction invalid");
			errorMessages.put(new Integer(0x2713), "network provider: available amount exceeded");
			errorMessages.put(new Integer(0x2714), "network provider: card invalid");
			errorMessages.put(new Integer(0x2721), "network provider: cancellation not executed; corresponding payment not found");
			errorMessages.put(new Integer(0x2724), "network provider: file transfer not supported");
			errorMessages.put(new Integer(0x2729), "network provider: file transfer not successful");
			errorMessages.put(new Integer(0x2730), "network provider: format error");
			errorMessages.put(new Integer(0x2731), "network provider: card issuer not authorized");
			errorMessages.put(new Integer(0x2733), "network provider: card expiry date exceeded");
			errorMessages.put(new Integer(0x2734), "network provider: suspected manipulation");
			errorMessages.put(new Integer(0x2735), "network provider: bank sorting code not permitted");
			errorMessages.put(new Integer(0x2740), "network provider: requested function not supported");
			errorMessages.put(new Integer(0x2743), "network provider: card stolen");
			errorMessages.put(new Integer(0x2750), "network provider: double authorisation");
			errorMessages.put(new Integer(0x2751), "network provider: limit exceeded");
			errorMessages.put(new Integer(0x2755), "network provider: incorrect PIN");
			errorMessages.put(new Integer(0x2756), "network provider: invalid card");
			errorMessages.put(new Integer(0x2757), "network provider: different card as in authorisation used");
			errorMessages.put(new Integer(0x2758), "network provider: terminal not authorised");
			errorMessages.put(new Integer(0x2761), "network provider: card frozen in local stop list");
			errorMessages.put(new Integer(0x2762), "network provider: card frozen");
			errorMessages.put(new Integer(0x2763), "network provider: terminal not ready for operation");
			errorMessages.put(new Integer(0x2764), "network provider: transaction amount different to authorisation");
			errorMessages.put(new Integer(0x2765), "network provider: transaction frequency limit exceeded");
			errorMessages.put(new Integer(0x2775), "network provider: faulty operation counter");
			errorMessages.put(new Integer(0x2776), "network provider: key index invalid");
			errorMessages.put(new Integer(0x2777), "network provider: PIN input required");
			errorMessages.put(new Integer(0x2780), "network provider: transaction amount no longer available");
			errorMessages.put(new Integer(0x2781), "network provider: initialisation incorrect (warning) \u2013 repeat required");
			errorMessages.put(new Integer(0x2782), "network provider: initialisation invalid; terminal locked");
			errorMessages.put(new Integer(0x2783), "network provider: PINpad change not possible");
			errorMessages.put(new Integer(0x2784), "network provider: Datex-P no. Incorrect");
			errorMessages.put(new Integer(0x2785), "network provider: refusal by credit card company");
			errorMessages.put(new Integer(0x2786), "network provider: master data unknown");
			errorMessages.put(new Integer(0x2787), "network provider: terminal (Pinpad) unknown");
			errorMessages.put(new Integer(0x2789), "network provider: CRC incorrect");
			errorMessages.put(new Integer(0x2791), "network provider: card issuer or network not available");
			errorMessages.put(new Integer(0x2792), "network provider: AS identifies incorrect routing");
			errorMessages.put(new Integer(0x2796), "network provider: AS processing currently not possible");
			errorMessages.put(new Integer(0x2797), "network provider: MAC error");
			errorMessages.put(new Integer(0x2798), "network provider: date/time not plausible");
			errorMessages.put(new Integer(0x2799), "network provider: PAC coding incorrect");
			// Publishing the finished local map through the volatile field is the last step. After
			// it, the unsynchronized null check in the lookup method is false and no caller enters
			// the initialiser from there again. Moving this assignment above any put would reopen
			// the window in which readers see an incomplete table.
			PaymentErrorMessages.errorMessages = errorMessages;
			
		}
	}
	
	/**
	 * Liefert zu einem Errocode die Fehlermeldung zurück 
	 * @param status Status; nur bei Wert > 0 wird eine Meldung gesucht
	 * @param error1 oberes Byte des Errorcodes
	 * @param error2 unteres Byte des Errorcodes
	 * @return Fehlermeldung oder Leerstring
	 */
	static final public String getErrorMessage( int status, int error1, int error2) {
		// Fast path without locking: once the field is non-null it is read directly, and only the
		// first callers go through the synchronized initialiser. This check runs before the status
		// test, so the table is built even on a call whose status is zero or negative.
		if(errorMessages == null) {
			initErrorMessages();
		}
		// Shifts the upper byte left by eight bits and adds the lower byte. With error1 = 0xfc and
		// error2 = 0x1b this gives 0xfc00 + 0x1b = 0xfc1b, which maps to "incorrect amount". Both
		// arguments must be unsigned values from 0 to 255. A lower byte above 255 carries into the
		// upper part of the key. A Java byte passed with its sign, such as (byte) 0xfc = -4, gives
		// -4 * 256 + 0x1b = -997, which is not a key, so the result is empty.
		Integer key = new Integer((error1 << 8) + error2);
		
		// Only a positive status leads to a lookup. A status of zero or below returns an empty
		// string even when the two bytes form a known code, so the bytes are ignored in that case.
		if( status > 0 ) {
			// Calling containsKey before get separates unknown codes from known ones. Every stored
			// value is a non-null string, so this method never returns null.
			if(errorMessages.containsKey(key)) {
				// The cast is needed because the map is declared without type parameters, so get
				// returns Object. Every value put in the initialiser is a String, so the cast
				// succeeds for every key that is found.
				return (String) errorMessages.get(key);
			}
			else {
				// An unknown code gives the same empty string as a status of zero or below, so a
				// caller cannot tell the two cases apart from the result alone.
				return "";
			}
		}
		else {
			// Path for a status of zero or below; the key computed above is not used here.
			return "";
		}
	}
}
