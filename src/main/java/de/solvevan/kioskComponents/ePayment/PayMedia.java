/*
 * Exposes one card-payment result through flat getters, each reading one of two source objects,
 * eventSink and terminalLink, which this class reads but never assigns. Most getters try eventSink
 * first and then terminalLink, while others read terminalLink alone, so when both sources are set
 * one PayMedia can report fields taken from different objects. Some getters convert on the way
 * out: expiry months shift from Calendar's zero-based count, payment types become hex text, and
 * dates become formatted strings. toString calls every getter declared here to build a multi-line
 * dump that skips null fields and passes card numbers through DataConverter.maskCardNumber. A long
 * table of int card-type codes sits at the top.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.Calendar;

/**
 * A payment result view: every getter reads from eventSink first and falls back to terminalLink, so when
 * both are set eventSink wins. Getters that only consult terminalLink return null whenever terminalLink is
 * null, even if eventSink is set.
 */
public class PayMedia extends PayResult
{
	/**
	 * Minus one lies below every other code in the table, which starts at 0x1, so it cannot clash
	 * with a listed type.
	 */
	public final static int CARD_TYPE_UNKNOWN = -1;
	/**
	 * Codes rise strictly from here to the last constant, so no two constants in the table share a
	 * value.
	 */
	public final static int CARD_TYPE_DOUGLAS_CARD = 0x1;

	/**
	 * There is no constant for 0x4, so a card type of 4 matches no name here; the table has
	 * further gaps such as 0x4B, 0x4D and 0x4F.
	 */
	public final static int CARD_TYPE_EC_CASH = 0x2;
	public final static int CARD_TYPE_MILES_AND_MORE = 0x3;
	public final static int CARD_TYPE_GIROCARD = 0x5;
	public final static int CARD_TYPE_MASTERCARD = 0x6;
	public final static int CARD_TYPE_EAPS = 0x7;
	public final static int CARD_TYPE_AMEX = 0x8;
	public final static int CARD_TYPE_EC_ELV = 0x9;
	public final static int CARD_TYPE_VISA = 0xA;
	public final static int CARD_TYPE_VISA_ELECTRON = 0xB;
	public final static int CARD_TYPE_DINERS = 0xC;
	public final static int CARD_TYPE_VPAY = 0xD;
	public final static int CARD_TYPE_JCB = 0xE;

	public final static int CARD_TYPE_REKA_CARD = 0xF;
	public final static int CARD_TYPE_ESSSO_FLEET_CARD = 0x10;
	public final static int CARD_TYPE_HAPPINESS_CARDS = 0x11;
	public final static int CARD_TYPE_DKV_SVG = 0x12;
	public final static int CARD_TYPE_TRANSACT_GESCHENKKARTE = 0x13;
	public final static int CARD_TYPE_EUROSHELL_FLOTTE = 0x14;
	public final static int CARD_TYPE_PAYEASY = 0x15;
	public final static int CARD_TYPE_DEA = 0x16;
	public final static int CARD_TYPE_BONCARD_POINTS = 0x17;
	public final static int CARD_TYPE_LEASEPLAN = 0x18;
	public final static int CARD_TYPE_BONCARD_PAY = 0x19;
	public final static int CARD_TYPE_OK = 0x1A;
	public final static int CARD_TYPE_KLARMOBIL = 0x1B;
	public final static int CARD_TYPE_UTA = 0x1C;
	public final static int CARD_TYPE_MOBILE_WORLD = 0x1D;
	public final static int CARD_TYPE_GELDKARTE = 0x1E;
	public final static int CARD_TYPE_UKASH = 0x1F;
	public final static int CARD_TYPE_HESSO1 = 0x20;
	public final static int CARD_TYPE_WALLIE = 0x21;
	public final static int CARD_TYPE_LOMO = 0x22;
	public final static int CARD_TYPE_MYONE = 0x23;
	public final static int CARD_TYPE_WOEHR1 = 0x24;
	public final static int CARD_TYPE_GUTSCHEINKARTE_DOUGLAS_GRUPPE = 0x25;
	public final static int CARD_TYPE_BREUNINGER = 0x26;
	public final static int CARD_TYPE_ABO_CARD = 0x27;
	public final static int CARD_TYPE_BSW = 0x28;
	public final static int CARD_TYPE_BONUS_CARD = 0x29;
	public final static int CARD_TYPE_COMFORT_CARD = 0x2A;
	public final static int CARD_TYPE_CCC_COMMIT_CARD = 0x2B;
	public final static int CARD_TYPE_YESSS = 0x2C;
	public final static int CARD_TYPE_DATA_STANDARDS = 0x2D;
	public final static int CARD_TYPE_MAESTRO = 0x2E;
	public final static int CARD_TYPE_GIFT_CARD = 0x2F;
	public final static int CARD_TYPE_EASY_CARD = 0x30;
	public final static int CARD_TYPE_JELMOLI_CARD = 0x31;
	public final static int CARD_TYPE_CITI_SHOPPING = 0x32;
	public final static int CARD_TYPE_J_GESCHENKKARTE = 0x33;
	public final static int CARD_TYPE_EURO_REAL = 0x34;
	public final static int CARD_TYPE_JUBIN = 0x35;
	public final static int CARD_TYPE_HERTIE = 0x36;
	public final static int CARD_TYPE_MANOR_CARD = 0x37;
	public final static int CARD_TYPE_GOERTZ = 0x38;
	public final static int CARD_TYPE_POWER_CARD = 0x39;
	public final static int CARD_TYPE_LAFAYETTE = 0x3A;
	public final static int CARD_TYPE_SUPERCARD_PLUS = 0x3B;
	public final static int CARD_TYPE_HEINEMANN = 0x3C;

	public final static int CARD_TYPE_SWISS_BONUS_CARD = 0x3D;
	public final static int CARD_TYPE_HARLEY_DAVIDSON = 0x3E;
	public final static int CARD_TYPE_SWISS_CADEAU = 0x3F;
	public final static int CARD_TYPE_SHOPPING_PLUS = 0x40;
	public final static int CARD_TYPE_TETORA = 0x41;
	public final static int CARD_TYPE_FAMILY_DENT_CARD = 0x42;
	public final static int CARD_TYPE_WIR_CARD = 0x43;
	public final static int CARD_TYPE_KARSTADT_CARD = 0x44;
	public final static int CARD_TYPE_POSTCARD = 0x45;
	public final static int CARD_TYPE_HAGEBAU_PARTNER_CARD = 0x46;

	public final static int CARD_TYPE_LEBARA = 0x47;
	public final static int CARD_TYPE_LYCA = 0x48;

	public final static int CARD_TYPE_GT_MOBILE = 0x49;

	/**
	 * From here the codes step by two (0x4A, 0x4C, 0x4E and on up to 0x5E), leaving the odd values
	 * between them unnamed.
	 */
	public final static int CARD_TYPE_HP = 0x4a;

	public final static int CARD_TYPE_IKEA_FAMILY_PLUS = 0x4c;

	public final static int CARD_TYPE_KOCH_CARD_PLUS = 0x4e;

	public final static int CARD_TYPE_XTRA_CARD = 0x50;

	public final static int CARD_TYPE_OPTIMUS = 0x52;

	public final static int CARD_TYPE_VW_CLUB = 0x54;

	public final static int CARD_TYPE_SCANDLINES = 0x56;

	public final static int CARD_TYPE_CAST_CUSTOMER_PAY_CARD = 0x58;

	public final static int CARD_TYPE_CAST_CUSTOMER_BONUS_CARD = 0x5a;

	public final static int CARD_TYPE_ECM_CARD = 0x5c;

	public final static int CARD_TYPE_SOLITAIR_CARD = 0x5e;

	/**
	 * The table jumps from 0x5E to 0x7F here and then to 0x89, so 0x5F to 0x7E and 0x80 to 0x88
	 * have no named type.
	 */
	public final static int CARD_TYPE_AIRPLUS = 0x7F;

	// Hornbach profi & Projektwelt
	public final static int CARD_TYPE_HORNBACH_PROFI = 0x89;
	public final static int CARD_TYPE_HORNBACH_PROJEKTWELT = 0x8A;

	public final static int CARD_TYPE_WEAT_FLEET_CARD = 0x8E;

	public final static int CARD_TYPE_GDB = 0x90;

	public final static int CARD_TYPE_DKV_BLUE_FLEET_CARD = 0x92;

	public final static int CARD_TYPE_CONOCO_JET_FLEET_CARD = 0x94;
	public final static int CARD_TYPE_GULF_CARD = 0x95;

	public final static int CARD_TYPE_EUROTRAFIC_FLEET_CARD = 0x96;

	public final static int CARD_TYPE_WESTFALEN = 0x98;

	public final static int CARD_TYPE_ELF_FLEET_CARD = 0x9A;

	public final static int CARD_TYPE_PRAESENT_CARD = 0x9B;

	public final static int CARD_TYPE_ROUTEX_AGIP = 0x9C;

	public final static int CARD_TYPE_HORNACH_GUTSCHEINKARTE = 0x9D;

	public final static int CARD_TYPE_TOTAL = 0x9E;

	public final static int CARD_TYPE_AVIA = 0xA0;

	public final static int CARD_TYPE_BFT_FLEET_CARD = 0xA2;

	public final static int CARD_TYPE_ROUTEX_FLEET_CARD = 0xA4;

	public final static int CARD_TYPE_PAN_DIESEL_FLEET_CARD = 0xA6;

	public final static int CARD_TYPE_BAYWA = 0xB0;

	public final static int CARD_TYPE_GAZ_ROADRUNNER_CARD = 0xB1;

	public final static int CARD_TYPE_GO_CARD = 0xB2;

	public final static int CARD_TYPE_XNET_CARD = 0xB3;

	public final static int CARD_TYPE_PAYSAFE_CARD_BLUE = 0xB4;
	public final static int CARD_TYPE_PAYSAFE_CARD_RED = 0xB5;

	public final static int CARD_TYPE_TELE2 = 0xB6;

	public final static int CARD_TYPE_SUNRISE = 0xB7;

	public final static int CARD_TYPE_SORENA_ZED = 0xB8;

	public final static int CARD_TYPE_QUAM_NOW_CARD = 0xB9;

	public final static int CARD_TYPE_MOX_UNIVERSAL = 0xBA;
	public final static int CARD_TYPE_MOX_CALLING_CARD = 0xBB;
	public final static int CARD_TYPE_LOOP_CARD = 0xBC;

	public final static int CARD_TYPE_GO_BANANAS = 0xBD;
	public final static int CARD_TYPE_FREE_AND_EASY_CARD = 0xBE;
	public final static int CARD_TYPE_CALLYA_CARD = 0xBF;

	public final static int CARD_TYPE_VCS_DAFA = 0xC0;

	public final static int CARD_TYPE_CARAVANING_CARD = 0xC1;
	public final static int CARD_TYPE_AIRPLUS_CARGO = 0xC2;

	public final static int CARD_TYPE_HEM_CARD = 0xC3;

	public final static int CARD_TYPE_DANKORT = 0xC4;
	public final static int CARD_TYPE_VISA_DANKORT = 0xC5;
	public final static int CARD_TYPE_CUP_CARD = 0xC6;
	public final static int CARD_TYPE_MANGO_CARD = 0xC7;

	public final static int CARD_TYPE_PAYBACK_PAYMENT_CARD = 0xC8;

	public final static int CARD_TYPE_LUNCH_CARD = 0xC9;

	public final static int CARD_TYPE_PAYBACK = 0xCA;

	public final static int CARD_TYPE_MIRCOMONEY = 0xCB;
	public final static int CARD_TYPE_T_CARD = 0xCC;

	public final static int CARD_TYPE_BLAU = 0xCD;

	public final static int CARD_TYPE_BILD_MOBIL = 0xCE;

	public final static int CARD_TYPE_CONGSTAR = 0xCF;

	public final static int CARD_TYPE_C3_BESTMINUTES = 0xD0;
	public final static int CARD_TYPE_C3_BEST_CARD = 0xD1;
	public final static int CARD_TYPE_C3_CALLING_CARD = 0xD2;
	public final static int CARD_TYPE_EDEKA_MOBIL = 0xD3;

	public final static int CARD_TYPE_XTRA_PIN = 0xD4;

	public final static int CARD_TYPE_KLIMA_CARD = 0xD5;
	public final static int CARD_TYPE_ICP_INTERNATIONAL_FLEET_CARD = 0xD6;
	public final static int CARD_TYPE_ICP_GUTSCHEINKARTE = 0xD7;
	public final static int CARD_TYPE_ICP_BONUSKARTE = 0xD8;
	public final static int CARD_TYPE_AUSTRIA_CARD = 0xD9;

	public final static int CARD_TYPE_CONCARDIS_GESCHENKKARTE = 0xDA;
	public final static int CARD_TYPE_TELECASH_GUTSCHEINKARTE = 0xDB;
	public final static int CARD_TYPE_EUROSHELL_PRIVAT = 0xDC;
	public final static int CARD_TYPE_ADAC = 0xDD;
	public final static int CARD_TYPE_SHELL_CLUBSMART = 0xDE;
	public final static int CARD_TYPE_SHELL_PREPAID_CARD = 0xDF;
	public final static int CARD_TYPE_SHELL_MASTER_CARD = 0xE0;

	public final static int CARD_TYPE_BAUMAX_ZAHLKARTE = 0xE1;
	public final static int CARD_TYPE_FIAT_LANCIA_ALFA_SERVICE_CARD = 0xE2;
	public final static int CARD_TYPE_NISSAN_KARTE = 0xE3;
	public final static int CARD_TYPE_ÖBB_VORTEILSKARTE = 0xE4;
	public final static int CARD_TYPE_ÖSTERREICH_TICKET = 0xE5;
	public final static int CARD_TYPE_SHOPIN_KARTE = 0xE6;
	public final static int CARD_TYPE_TLAPA_KARTE = 0xE7;

	public final static int CARD_TYPE_DISCOVER_CARD = 0xE8;
	public final static int CARD_TYPE_F_UND_F_KARTE = 0xE9;

	public final static int CARD_TYPE_SYRCON = 0xEA;

	public final static int CARD_TYPE_CITYBIKE_CARD = 0xEB;
	// 2 unknown card types
	public final static int CARD_TYPE_236 = 0xEC;
	/**
	 * The names of these two constants give their decimal values: 0xEC is 236 and 0xED is 237.
	 */
	public final static int CARD_TYPE_237 = 0xED;

	public final static int CARD_TYPE_IKEA_FAMILY_BEZAHLKARTE = 0xEE;
	public final static int CARD_TYPE_IKANO_SHOPPING_CARD = 0xEF;
	public final static int CARD_TYPE_INTERCARD_GUTSCHEINKARTE = 0xF0;
	public final static int CARD_TYPE_INTERCARD_KUNDENKARTE = 0xF1;
	public final static int CARD_TYPE_M_UND_M_GUTSCHEINKARTE = 0xF2;
	public final static int CARD_TYPE_MONTRADA_CARD = 0xF3;
	public final static int CARD_TYPE_CP_CUSTOMER_CARD = 0xF4;
	public final static int CARD_TYPE_AMEX_MEMBERSHIP_REWARD = 0xF5;
	public final static int CARD_TYPE_FONIC = 0xF6;
	public final static int CARD_TYPE_OTELO = 0xF7;
	public final static int CARD_TYPE_SIMYO = 0xF8;
	public final static int CARD_TYPE_SCHLECKER_SMOBIL = 0xF9;
	public final static int CARD_TYPE_SCHLECKER_ZUSATZPRODUKTE = 0xFA;
	public final static int CARD_TYPE_CHRIST_GUTSCHEINKARTE = 0xFB;
	public final static int CARD_TYPE_IQ_CARD = 0xFC;
	public final static int CARD_TYPE_AVS_GUTSCHEINKARTE = 0xFD;
	/**
	 * 0xFE is the last code that fits in one unsigned byte, and 0xFF has no constant.
	 */
	public final static int CARD_TYPE_NOVOFLEET_CARD = 0xFE;

	/**
	 * From here every code is above 0xFFFF, so these do not fit in a byte or a two-byte field.
	 * Their low 16 bits repeat byte-range codes: 0x10015 has low bits 0x15, the same value as
	 * CARD_TYPE_PAYEASY.
	 */
	public final static int CARD_TYPE_AIRPLUS_COMPANY = 0x10015;
	public final static int CARD_TYPE_BAHN_CARD = 0x10019;
	public final static int CARD_TYPE_P_CARD = 0x1001A;
	public final static int CARD_TYPE_SHOPPING_CARD = 0x1001D;
	public final static int CARD_TYPE_TELECASH_KUNDENKARTE = 0x10022;
	public final static int CARD_TYPE_ALLCASH_KUNDENKARTE = 0x10023;
	public final static int CARD_TYPE_RUEFACH_MASTERS = 0x10024;
	public final static int CARD_TYPE_ROUTEX_BP = 0x10026;
	public final static int CARD_TYPE_ROUTEX_IP = 0x10027;
	public final static int CARD_TYPE_ROUTEX_OMV = 0x10028;
	public final static int CARD_TYPE_ROUTEX_STATOIL = 0x10029;

	public final static int CARD_TYPE_SVG = 0x1002C;
	public final static int CARD_TYPE_EUROSHELL_CRT = 0x1002E;

	public final static int CARD_TYPE_ROUTEX_ARAL = 0x10032;
	public final static int CARD_TYPE_DKV = 0x10033;
	public final static int CARD_TYPE_DKV_SELECTION = 0x1003A;

	public final static int CARD_TYPE_PLOSE = 0x10040;
	public final static int CARD_TYPE_RESSA = 0x10041;
	public final static int CARD_TYPE_MS_EUROPE = 0x10042;
	public final static int CARD_TYPE_PREPAID = 0x10048;
	public final static int CARD_TYPE_HERKULES = 0x10050;
	public final static int CARD_TYPE_ANY_CARD = 0x10060;

	public final static int CARD_TYPE_SYSTEM_DATA = 0x10063;

	public final static int CARD_TYPE_HORNBACH_CREDITNOTE = 0x10073;
	public final static int CARD_TYPE_HORNBACH = 0x10076;

	public final static int CARD_TYPE_CONRAD = 0x10078;
	public final static int CARD_TYPE_BOECKER = 0x10079;
	public final static int CARD_TYPE_SG = 0x1007A;
	public final static int CARD_TYPE_S_OLIVER = 0x1007B;
	public final static int CARD_TYPE_FRAENKY = 0x1007C;
	public final static int CARD_TYPE_PAY_BONUS = 0x1007D;
	public final static int CARD_TYPE_BWE = 0x1007E;
	public final static int CARD_TYPE_AKZENTA = 0x1007F;
	public final static int CARD_TYPE_DRESDNER_PLUS = 0x10080;

	public final static int CARD_TYPE_PRESENT = 0x10082;

	public final static int CARD_TYPE_CARDTECH_CARD = 0x10086;

	public final static int CARD_TYPE_HAPPY_DIGITS_CARD = 0x10089;
	public final static int CARD_TYPE_LIDL_MAK = 0x1008A;
	public final static int CARD_TYPE_LIDL_KK = 0x1008B;
	public final static int CARD_TYPE_LIDL_GK = 0x1008C;
	public final static int CARD_TYPE_TC_CASH = 0x1008E;
	public final static int CARD_TYPE_IC_GUTSCHEINKARTE = 0x10090;

	public final static int CARD_TYPE_LASER = 0x100D0;
	public final static int CARD_TYPE_SWITCH = 0x100D1;
	public final static int CARD_TYPE_SOLO = 0x100D2;
	public final static int CARD_TYPE_DELTA = 0x100D4;

	public final static int CARD_TYPE_BREXCD = 0x100F2;
	public final static int CARD_TYPE_HECTRONIC_PARKING_EPURSE = 0x100F3;

	public final static int CARD_TYPE_SWISS_EC_CARD = 0x10100;
	public final static int CARD_TYPE_CASH_CARD = 0x10101;
	public final static int CARD_TYPE_SWISS_POST_CARD = 0x10102;
	public final static int CARD_TYPE_M_CARD = 0x10103;
	public final static int CARD_TYPE_ZUERI_CARD = 0x10104;
	public final static int CARD_TYPE_BERNER_CARD = 0x10105;
	public final static int CARD_TYPE_BASLER_CARD = 0x10106;
	public final static int CARD_TYPE_MOEVENPICK_CARD = 0x10107;

	public final static int CARD_TYPE_COVER_CARD = 0x10109;
	public final static int CARD_TYPE_AGOLA_ENERGY_CARD = 0x1010D;

	/**
	 * This is the largest code in the table. The codes above 0x10000 are not evenly spaced either;
	 * for example, 0x1010D is followed directly by 0x10201.
	 */
	public final static int CARD_TYPE_QUICK_CARD = 0x10201;

	/**
	 * Precedence is eventSink, then terminalLink, then null. A set eventSink whose terminal id is null
	 * returns null without consulting terminalLink.
	 */
	public String getTerminalID()
	{
		if (eventSink != null) return eventSink.getTerminalId();
		else if (terminalLink != null) return terminalLink.getTerminalId();
		// Reached only when neither source is set, and the same tail ends each two-source getter
		// below.
		return null;
	}

	/**
	 * Same precedence as getTerminalID: a set eventSink decides alone, even when its receipt
	 * number is null.
	 */
	public Integer getReceiptNr()
	{
		if (eventSink != null) return eventSink.getReceiptNr();
		else if (terminalLink != null) return terminalLink.getReceiptNr();
		return null;
	}

	/**
	 * Only terminalLink carries this value, so this returns null when only eventSink is set.
	 */
	public String getHandlingCode()
	{
		if (terminalLink != null) return terminalLink.getClearingCode();
		return null;
	}

	/**
	 * The amount is passed on unchanged as a Long, with no scaling or currency handling here, so
	 * its unit is whatever the source object stores.
	 */
	public Long getAmount()
	{
		if (eventSink != null) return eventSink.getTotalAmount();
		else if (terminalLink != null) return terminalLink.getTotalAmount();
		return null;
	}

	public String getCurrency()
	{
		if (eventSink != null) return eventSink.getCurrency();
		else if (terminalLink != null) return terminalLink.getCurrency();
		return null;
	}

	public Integer getTraceNr()
	{
		if (eventSink != null) return eventSink.getTraceNr();
		else if (terminalLink != null) return terminalLink.getTraceNr();
		return null;
	}

	/**
	 * Both this and getDate format the same getDate() value, so time and date always come from
	 * the same result.
	 */
	public String getTime()
	{
		// The extra null check on getDate() makes a set eventSink without a date fall back to
		// terminalLink, unlike getReceiptNr, where a set eventSink always wins.
		if (eventSink != null && eventSink.getDate() != null) return DataConverter.shortTimeFormat.format(eventSink.getDate());
		else if (terminalLink != null && terminalLink.getDate() != null) return DataConverter.shortTimeFormat.format(terminalLink.getDate());
		return null;
	}

	public String getDate()
	{
		// Uses the same fallback test as getTime, but formats with isoDateFormat instead of
		// shortTimeFormat.
		if (eventSink != null && eventSink.getDate() != null) return DataConverter.isoDateFormat.format(eventSink.getDate());
		else if (terminalLink != null && terminalLink.getDate() != null) return DataConverter.isoDateFormat.format(terminalLink.getDate());
		return null;
	}

	/**
	 * A set eventSink wins even when its sequence number is null; terminalLink is not consulted
	 * then.
	 */
	public Integer getCardSequence()
	{
		if (eventSink != null) return eventSink.getCardSequenceNr();
		else if (terminalLink != null) return terminalLink.getCardSequenceNr();
		return null;
	}

	public String getEpan()
	{
		// Reads terminalLink only, so with both sources set, getPan can report eventSink's card
		// number while this reports terminalLink's epan.
		if (terminalLink == null) return null;
		return terminalLink.getEpan();
	}

	/**
	 * With eventSink set, only its card number is used, and a null there returns null without
	 * falling back to terminalLink.
	 */
	public String getPan()
	{
		if (eventSink != null)
		{
			// Since getCardNr returns eventSink.getCardNr() as a String, toString() here yields
			// the same text, so getPan and getCardNr agree whenever eventSink is set and differ
			// only on the terminalLink path.
			if (eventSink.getCardNr() != null) return eventSink.getCardNr().toString();
			else return null;
		}
		else if (terminalLink != null)
		{
			// For terminalLink the order is pan, then epan, then cardNr. getCardNr uses the reverse
			// priority, so the two getters can return different numbers for the same result.
			if (terminalLink.getPan() != null) return terminalLink.getPan();
			else if (terminalLink.getEpan() != null) return terminalLink.getEpan();
			else if (terminalLink.getCardNr() != null) return terminalLink.getCardNr().toString();
			else return null;
		}
		return null;
	}

	public String getAid()
	{
		if (eventSink != null) return eventSink.getAid();
		else if (terminalLink != null) return terminalLink.getAid();
		return null;
	}

	/**
	 * With both sources set, this reads eventSink while getAidParameterOffline reads terminalLink,
	 * so the online and offline parameters may come from different objects.
	 */
	public String getAidParameter()
	{
		if (eventSink != null) return eventSink.getAidParameter();
		else if (terminalLink != null) return terminalLink.getAidParameter();
		return null;
	}

	public String getAidParameterOffline()
	{
		if (terminalLink == null) return null;
		return terminalLink.getAidOffline();
	}

	public String getCancelationID()
	{
		if (terminalLink == null) return null;
		return terminalLink.getStornoIdOffline();
	}

	public Integer getExpiredMonth()
	{
		// Calendar.MONTH is zero-based, hence the +1: an expiry in December yields 11 from
		// Calendar and 12 here. A eventSink with no expiry date falls through to terminalLink.
		if (eventSink != null && eventSink.getExpiry() != null) return new Integer(eventSink.getExpiry().get(Calendar.MONTH) + 1);
		else if (terminalLink != null && terminalLink.getExpiry() != null) return new Integer(terminalLink.getExpiry().get(Calendar.MONTH) + 1);
		return null;
	}

	public Integer getExpiredYear()
	{
		// Calendar.YEAR is not zero-based, so unlike getExpiredMonth no adjustment is added. Both
		// getters use the same null test on the same sources, so each returns null exactly when
		// the other does.
		if (eventSink != null && eventSink.getExpiry() != null) return new Integer(eventSink.getExpiry().get(Calendar.YEAR));
		else if (terminalLink != null && terminalLink.getExpiry() != null) return new Integer(terminalLink.getExpiry().get(Calendar.YEAR));
		return null;
	}

	public Integer getCardType()
	{
		// The code is returned as stored, with no lookup in the CARD_TYPE table, and a set
		// eventSink wins even when its code is null.
		if (eventSink != null) return eventSink.getCardType();
		else if (terminalLink != null) return terminalLink.getCardType();
		return null;
	}

	public String getCardTypeName()
	{
		// The name comes straight from the source object rather than from the constant table, so
		// nothing here ties it to the value getCardType returns.
		if (eventSink != null) return eventSink.getCardName();
		else if (terminalLink != null) return terminalLink.getCardName();
		return null;
	}

	public String getPayKind()
	{
		// Integer.toHexString gives lowercase digits with no prefix or padding: a payment type of
		// 10 becomes "a", 0x40 becomes "40", and -1 becomes "ffffffff". As with getTime, the null
		// check lets a set eventSink without a payment type fall back to terminalLink.
		if (eventSink != null && eventSink.getPaymentType() != null) return Integer.toHexString(eventSink.getPaymentType());
		else if (terminalLink != null && terminalLink.getPaymentType() != null) return Integer.toHexString(terminalLink.getPaymentType());
		return null;
	}

	public String getMessageType()
	{
		// Reads terminalLink alone and is a separate value from getPayKind, which reads the
		// payment type of either object.
		if (terminalLink == null) return null;
		return terminalLink.getZahlungsart();
	}

	public String getPosNrAlt()
	{
		if (terminalLink == null) return null;
		return terminalLink.getPosNrAlt();
	}

	public String getVuNr()
	{
		if (eventSink != null) return eventSink.getVuNr();
		else if (terminalLink != null) return terminalLink.getVuNr();
		return null;
	}

	/**
	 * With eventSink set, its card number is returned even when null. terminalLink is only used when
	 * eventSink is null.
	 */
	public String getCardNr()
	{
		if (eventSink != null) return eventSink.getCardNr();
		else if (terminalLink != null)
		{
			// For terminalLink the order is cardNr, then pan, then epan, which is the reverse of
			// getPan.
			if (terminalLink.getCardNr() != null) return terminalLink.getCardNr();
			else if (terminalLink.getPan() != null) return terminalLink.getPan();
			else if (terminalLink.getEpan() != null) return terminalLink.getEpan();
			else return null;
		}
		return null;
	}

	public String getApprovalNr()
	{
		if (terminalLink == null) return null;
		return terminalLink.getGenehmigungsNr();
	}

	public String getCardID()
	{
		if (terminalLink == null) return null;
		return terminalLink.getCardId();
	}

	public String getPrintText()
	{
		if (terminalLink == null) return null;
		return terminalLink.getDruckText();
	}

	public String getPayFile()
	{
		if (terminalLink == null) return null;
		return terminalLink.getBezahlDatei();
	}

	/**
	 * Only terminalLink supplies the class, while getTerminalReturnCode prefers eventSink. With
	 * both sources set, the class and code can come from different objects; with only eventSink
	 * set, a code appears without a class.
	 */
	public Integer getTerminalReturnClass()
	{
		if (terminalLink == null) return null;
		return terminalLink.getErrorClass();
	}

	public Integer getTerminalReturnCode()
	{
		// A set eventSink wins even when its error code is null, so terminalLink's code is then
		// not reported.
		if (eventSink != null) return eventSink.getErrorCode();
		else if (terminalLink != null) return terminalLink.getErrorCode();
		return null;
	}

	/**
	 * With eventSink set, the text is built from its two parts and terminalLink is never consulted, so a
	 * eventSink with neither part gives null.
	 */
	public String getErrorText()
	{
		if (eventSink != null)
		{
			if (eventSink.getErrorText() != null)
			{
				// Example: error text "Declined" with extended text "PIN wrong" gives "Declined.
				// Extended: PIN wrong", and extended text alone gives "Extended: PIN wrong".
				if (eventSink.getExtendedErrorText() == null) return eventSink.getErrorText();
				else return eventSink.getErrorText() + ". Extended: " + eventSink.getExtendedErrorText();
			}
			else if (eventSink.getExtendedErrorText() != null) return "Extended: " + eventSink.getExtendedErrorText();
		}
		else if (terminalLink != null)
			return terminalLink.getErrorText();
		// Reached when eventSink is set but has neither text part, or when neither source is set.
		return null;
	}

	public String getHSN()
	{
		if (terminalLink == null) return null;
		return terminalLink.getHsn();
	}

	public String getTSN()
	{
		if (terminalLink == null) return null;
		return terminalLink.getTsn();
	}

	public String getEMV_AID()
	{
		if (terminalLink == null) return null;
		return terminalLink.getEmvAid();
	}

	public String getEMV_Data()
	{
		if (terminalLink == null) return null;
		return terminalLink.getEmvData();
	}

	public String getEMV_Application()
	{
		if (terminalLink == null) return null;
		return terminalLink.getEmvApplication();
	}

	public String getEMV_ApplicationStarts()
	{
		if (terminalLink == null) return null;
		return terminalLink.getEmvApplicationStarts();
	}

	public String getEMV_ApplicationExpires()
	{
		if (terminalLink == null) return null;
		return terminalLink.getEmvApplicationExpires();
	}

	@Override
	public String toString()
	{
		// The dump opens and closes with marker lines, and each field line is added only when its
		// getter returns non-null. With no source set, only the markers and any receipt lines from
		// the inherited getters remain.
		StringBuilder str = new StringBuilder("+++++PayMedia+++++").append(FileUtil.LINE_SEPARATOR);
		// Each getter runs twice per line, once for the null test and once for the value, so every
		// source accessor is called twice during one toString.
		str.append(getTerminalID() == null ? "" : "\tterminalID           = " + getTerminalID() + FileUtil.LINE_SEPARATOR);
		str.append(getReceiptNr() == null ? "" : "\treceiptNr            = " + getReceiptNr().toString() + FileUtil.LINE_SEPARATOR);
		str.append(getHandlingCode() == null ? "" : "\thandlingCode         = " + getHandlingCode() + FileUtil.LINE_SEPARATOR);
		str.append(getAmount() == null ? "" : "\tamount               = " + getAmount().toString() + FileUtil.LINE_SEPARATOR);
		str.append(getCurrency() == null ? "" : "\tcurrency             = " + getCurrency() + FileUtil.LINE_SEPARATOR);
		str.append(getTraceNr() == null ? "" : "\ttraceNr              = " + getTraceNr() + FileUtil.LINE_SEPARATOR);
		str.append(getTime() == null ? "" : "\ttime                 = " + getTime() + FileUtil.LINE_SEPARATOR);
		str.append(getDate() == null ? "" : "\tdate                 = " + getDate() + FileUtil.LINE_SEPARATOR);
		str.append(getCardSequence() == null ? "" : "\tcardSequence         = " + getCardSequence().toString() + FileUtil.LINE_SEPARATOR);
		// The four card-number fields (epan, pan, cardNr and cardID) go through
		// DataConverter.maskCardNumber before printing; every other field prints as its getter
		// returns it.
		str.append(getEpan() == null ? "" : "\tepan                 = " + DataConverter.maskCardNumber(getEpan()) + FileUtil.LINE_SEPARATOR);
		str.append(getPan() == null ? "" : "\tpan                  = " + DataConverter.maskCardNumber(getPan()) + FileUtil.LINE_SEPARATOR);
		str.append(getAid() == null ? "" : "\taid                  = " + getAid() + FileUtil.LINE_SEPARATOR);
		str.append(getAidParameter() == null ? "" : "\taidParameter         = " + getAidParameter() + FileUtil.LINE_SEPARATOR);
		str.append(getAidParameterOffline() == null ? "" : "\taidParamereOffline   = " + getAidParameterOffline() + FileUtil.LINE_SEPARATOR);
		str.append(getCancelationID() == null ? "" : "\tcancelationID        = " + getCancelationID() + FileUtil.LINE_SEPARATOR);
		// Printed as month, dot, year with no zero padding, so March gives "3." followed by the
		// year. The year cannot be null here because getExpiredYear shares getExpiredMonth's null
		// test.
		str.append(getExpiredMonth() == null ? "" : "\tvalidity             = " + getExpiredMonth() + "." + getExpiredYear() + FileUtil.LINE_SEPARATOR);
		str.append(getCardType() == null ? "" : "\tcardType             = " + getCardType() + FileUtil.LINE_SEPARATOR);
		str.append(getCardTypeName() == null ? "" : "\tcardTypeName         = " + getCardTypeName() + FileUtil.LINE_SEPARATOR);
		str.append(getPayKind() == null ? "" : "\tpayKind              = " + getPayKind() + FileUtil.LINE_SEPARATOR);
		str.append(getMessageType() == null ? "" : "\tmessageType          = " + getMessageType() + FileUtil.LINE_SEPARATOR);
		str.append(getPosNrAlt() == null ? "" : "\tposNrAlt             = " + getPosNrAlt() + FileUtil.LINE_SEPARATOR);
		str.append(getVuNr() == null ? "" : "\tvuNr                 = " + getVuNr() + FileUtil.LINE_SEPARATOR);
		str.append(getCardNr() == null ? "" : "\tcardNr               = " + DataConverter.maskCardNumber(getCardNr()) + FileUtil.LINE_SEPARATOR);
		str.append(getApprovalNr() == null ? "" : "\tapprovalNr           = " + getApprovalNr() + FileUtil.LINE_SEPARATOR);
		str.append(getCardID() == null ? "" : "\tcardID               = " + DataConverter.maskCardNumber(getCardID()) + FileUtil.LINE_SEPARATOR);
		str.append(getPrintText() == null ? "" : "\tprintText            = " + getPrintText() + FileUtil.LINE_SEPARATOR);
		str.append(getPayFile() == null ? "" : "\tpayFile              = " + getPayFile() + FileUtil.LINE_SEPARATOR);
		// The return class prints in decimal, while the return code on the next line goes through
		// DataConverter.intToHexLiteral.
		str.append(getTerminalReturnClass() == null ? "" : "\tterminalReturnClass  = " + getTerminalReturnClass() + FileUtil.LINE_SEPARATOR);
		str.append(getTerminalReturnCode() == null ? "" : "\tterminalReturnCode   = " + DataConverter.intToHexLiteral(getTerminalReturnCode().intValue()) + FileUtil.LINE_SEPARATOR);
		str.append(getErrorText() == null ? "" : "\terrorText            = " + getErrorText() + FileUtil.LINE_SEPARATOR);
		str.append(getHSN() == null ? "" : "\thsn                  = " + getHSN() + FileUtil.LINE_SEPARATOR);
		str.append(getTSN() == null ? "" : "\ttsn                  = " + getTSN() + FileUtil.LINE_SEPARATOR);
		str.append(getEMV_AID() == null ? "" : "\temvAID               = " + getEMV_AID() + FileUtil.LINE_SEPARATOR);
		str.append(getEMV_Data() == null ? "" : "\temvData              = " + getEMV_Data() + FileUtil.LINE_SEPARATOR);
		str.append(getEMV_Application() == null ? "" : "\temvApplication       = " + getEMV_Application() + FileUtil.LINE_SEPARATOR);
		str.append(getEMV_ApplicationStarts() == null ? "" : "\temvApplicationStarts = " + getEMV_ApplicationStarts() + FileUtil.LINE_SEPARATOR);
		str.append(getEMV_ApplicationExpires() == null ? "" : "\temvApplicationExpires= " + getEMV_ApplicationExpires() + FileUtil.LINE_SEPARATOR);
		// Each receipt shows at most its first 20 characters and always gets " ..." appended, so a
		// 12-character receipt prints whole, followed by " ...". Math.min keeps the substring end
		// within the length, so short receipts do not throw.
		str.append(getCustomerReceipt() == null ? "" : "\tcustomerReceipt      = " + getCustomerReceipt().substring(0, Math.min(20, getCustomerReceipt().length())) + " ..." + FileUtil.LINE_SEPARATOR);
		str.append(getMerchantReceipt() == null ? "" : "\tmerchantReceipt      = " + getMerchantReceipt().substring(0, Math.min(20, getMerchantReceipt().length())) + " ..." + FileUtil.LINE_SEPARATOR);
		str.append(getAdministratorReceipt() == null ? "" : "\tadministratorReceipt = " + getAdministratorReceipt().substring(0, Math.min(20, getAdministratorReceipt().length())) + " ..." + FileUtil.LINE_SEPARATOR);
		// The closing marker has no line separator after it, so text a caller appends starts on
		// the same line.
		str.append("-----PayMedia-----");
		return str.toString();
	}
}
