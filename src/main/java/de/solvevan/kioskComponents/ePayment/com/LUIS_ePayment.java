package de.solvevan.kioskComponents.ePayment.com;

import de.solvevan.kioskComponents.ePayment.CardReader;
import de.solvevan.kioskComponents.ePayment.PINPad;
import de.solvevan.kioskComponents.ePayment.PayConfiguration;
import de.solvevan.kioskComponents.ePayment.PayFirmwareSettings;
import de.solvevan.kioskComponents.ePayment.PayMedia;
import de.solvevan.kioskComponents.ePayment.PaySession;
import de.solvevan.kioskComponents.ePayment.PayTerminal;
import de.solvevan.kioskComponents.ePayment.PayTransaction;
import de.solvevan.kioskComponents.ePayment.ProductCategory;
import de.solvevan.kioskComponents.ePayment.card.ChipCard;
import de.solvevan.kioskComponents.ePayment.card.MagneticCard;
import de.solvevan.kioskComponents.ePayment.exception.CreateInstanceException;
import de.solvevan.kioskComponents.ePayment.exception.LoginFirstException;
import de.solvevan.kioskComponents.ePayment.exception.NoTransactionException;
import de.solvevan.kioskComponents.ePayment.exception.PayException;

/**
 * <p>
 * Integriert die Electronic Payment Library.
 * </p>
 * 
 */
public class LUIS_ePayment {

	/**
	 * <p>
	 * Diagnosestufe für normale Textmeldungen.
	 * </p>
	 * 
	 */
	public final short DIAGNOSE_NORMAL = 0;

	/**
	 * <p>
	 * Diagnosestufe um eine detaillerte Diagnose zu erhalten.
	 * </p>
	 * 
	 */
	public final short DIAGNOSE_EXTENDED = 1;

	/**
	 * <p>
	 * Liefert alle technischen Informationen für den Technikerzugang.
	 * </p>
	 * 
	 */
	public final short DIAGNOSE_TKM = 2;

	/**
	 * <p>
	 * Kartentyp Krankenversicherungskarte.
	 * </p>
	 * 
	 */
	public final short CARD_TYPE_HEALTH_INSURANCE = 1;

	/**
	 * <p>
	 * Unbekannte Kartenart.
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_UNKNOWN = -1;

	/**
	 * <p>
	 * 00 00 00 01 Douglas Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DOUGLAS_CARD = 1;

	/**
	 * <p>
	 * 00 00 00 02 Kreditkarte (EC-cash)
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EC_CASH = 2;

	/**
	 * <p>
	 * 00 00 00 03 Miles and More Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MILES_AND_MORE = 3;

	/**
	 * <p>
	 * 00 00 00 05 Giro-Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GIROCARD = 5;

	/**
	 * <p>
	 * 00 00 00 06 Mastercard
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MASTERCARD = 6;

	/**
	 * <p>
	 * 00 00 00 07 EAPS Lastschrift
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EAPS = 7;

	/**
	 * <p>
	 * 00 00 00 08 American-Express
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AMEX = 8;

	/**
	 * <p>
	 * 00 00 00 09 Lastschrift
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EC_ELV = 9;

	/**
	 * <p>
	 * 00 00 00 10 Visa
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_VISA = 10;

	/**
	 * <p>
	 * 00 00 00 11 Visa Electron
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_VISA_ELECTRON = 11;

	/**
	 * <p>
	 * 00 00 00 12 Diners-Club
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DINERS = 12;

	/**
	 * <p>
	 * 00 00 00 13 VPay
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_VPAY = 13;

	/**
	 * <p>
	 * 00 00 00 14 JCB
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_JCB = 14;

	/**
	 * <p>
	 * 00 00 00 15 REKA-Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_REKA_CARD = 15;

	/**
	 * <p>
	 * 00 00 00 16 ESSSO Fleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ESSSO_FLEET_CARD = 16;

	/**
	 * <p>
	 * 00 00 00 17 Happiness Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HAPPINESS_CARDS = 17;

	/**
	 * <p>
	 * 00 00 00 18 DKV SVG
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DKV_SVG = 18;

	/**
	 * <p>
	 * 00 00 00 19 Transact Geschenkkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_TRANSACT_GESCHENKKARTE = 19;

	/**
	 * <p>
	 * 00 00 00 20 Euroshell Flotte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EUROSHELL_FLOTTE = 20;

	/**
	 * <p>
	 * 00 00 00 21 Payeasy Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PAYEASY = 21;

	/**
	 * <p>
	 * 00 00 00 22 DEA
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DEA = 22;

	/**
	 * <p>
	 * 00 00 00 23 Boncard Points
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BONCARD_POINTS = 23;

	/**
	 * <p>
	 * 00 00 00 24 Leaseplan
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LEASEPLAN = 24;

	/**
	 * <p>
	 * 00 00 00 25 Boncard Pay
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BONCARD_PAY = 25;

	/**
	 * <p>
	 * 00 00 00 26 OK
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_OK = 26;

	/**
	 * <p>
	 * 00 00 00 27 Klarmobil
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_KLARMOBIL = 27;

	/**
	 * <p>
	 * 00 00 00 28 UTA
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_UTA = 28;

	/**
	 * <p>
	 * 00 00 00 29 Mobile World
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MOBILE_WORLD = 29;

	/**
	 * <p>
	 * 00 00 00 30 Geldkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GELDKARTE = 30;

	/**
	 * <p>
	 * 00 00 00 31 uKash
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_UKASH = 31;

	/**
	 * <p>
	 * 00 00 00 32 Hesso Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HESSO1 = 32;

	/**
	 * <p>
	 * 00 00 00 33 Wallie Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_WALLIE = 33;

	/**
	 * <p>
	 * 00 00 00 34 LOMO
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LOMO = 34;

	/**
	 * <p>
	 * 00 00 00 35 MYONE
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MYONE = 35;

	/**
	 * <p>
	 * 00 00 00 36 Währcard
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_WOEHR1 = 36;

	/**
	 * <p>
	 * 00 00 00 37 Gutscheinkarte der Douglas-Gruppe
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GUTSCHEINKARTE_DOUGLAS_GRUPPE = 37;

	/**
	 * <p>
	 * 00 00 00 38 Breuninger
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BREUNINGER = 38;

	/**
	 * <p>
	 * 00 00 00 39 Abo Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ABO_CARD = 39;

	/**
	 * <p>
	 * 00 00 00 40 BSW/DYNAMIC
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BSW = 40;

	/**
	 * <p>
	 * 00 00 00 41 Bonus Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BONUS_CARD = 41;

	/**
	 * <p>
	 * 00 00 00 42 Comfort Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_COMFORT_CARD = 42;

	/**
	 * <p>
	 * 00 00 00 43 CCC Commit Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CCC_COMMIT_CARD = 43;

	/**
	 * <p>
	 * 00 00 00 44 YESSS
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_YESSS = 44;

	/**
	 * <p>
	 * 00 00 00 45 DATA Standards
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DATA_STANDARDS = 45;

	/**
	 * <p>
	 * 00 00 00 46 Maestro
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MAESTRO = 46;

	/**
	 * <p>
	 * 00 00 00 47 Gift Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GIFT_CARD = 47;

	/**
	 * <p>
	 * 00 00 00 48 Easy Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EASY_CARD = 48;

	/**
	 * <p>
	 * 00 00 00 49 Jelmoli Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_JELMOLI_CARD = 49;

	/**
	 * <p>
	 * 00 00 00 50 Citi Shopping
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CITI_SHOPPING = 50;

	/**
	 * <p>
	 * 00 00 00 51 J Geschenkkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_J_GESCHENKKARTE = 51;

	/**
	 * <p>
	 * 00 00 00 52 Euro Real
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EURO_REAL = 52;

	/**
	 * <p>
	 * 00 00 00 53 JUBIN
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_JUBIN = 53;

	/**
	 * <p>
	 * 00 00 00 54 Hertie
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HERTIE = 54;

	/**
	 * <p>
	 * 00 00 00 55 Manor Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MANOR_CARD = 55;

	/**
	 * <p>
	 * 00 00 00 56 Goertz
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GOERTZ = 56;

	/**
	 * <p>
	 * 00 00 00 57 Power Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_POWER_CARD = 57;

	/**
	 * <p>
	 * 00 00 00 58 Lafayette
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LAFAYETTE = 58;

	/**
	 * <p>
	 * 00 00 00 59 Supercard Plus
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SUPERCARD_PLUS = 59;

	/**
	 * <p>
	 * 00 00 00 60 Heinemann
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HEINEMANN = 60;

	/**
	 * <p>
	 * 00 00 00 61 Swiss Bonus Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SWISS_BONUS_CARD = 61;

	/**
	 * <p>
	 * 00 00 00 62 Harley Davidson
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HARLEY_DAVIDSON = 62;

	/**
	 * <p>
	 * 00 00 00 63 Swiss Cadeau
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SWISS_CADEAU = 63;

	/**
	 * <p>
	 * 00 00 00 64 Shopping Plus
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SHOPPING_PLUS = 64;

	/**
	 * <p>
	 * 00 00 00 65 TETORA
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_TETORA = 65;

	/**
	 * <p>
	 * 00 00 00 66 Family Dent Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_FAMILY_DENT_CARD = 66;

	/**
	 * <p>
	 * 00 00 00 67 WIR Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_WIR_CARD = 67;

	/**
	 * <p>
	 * 00 00 00 68 Karstadt Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_KARSTADT_CARD = 68;

	/**
	 * <p>
	 * 00 00 00 69 PostCard
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_POSTCARD = 69;

	/**
	 * <p>
	 * 00 00 00 70 Hagebau Partner Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HAGEBAU_PARTNER_CARD = 70;

	/**
	 * <p>
	 * 00 00 00 71 Lebara
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LEBARA = 71;

	/**
	 * <p>
	 * 00 00 00 72 Lycamobile
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LYCA = 72;

	/**
	 * <p>
	 * 00 00 00 73 GT Mobile
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GT_MOBILE = 73;

	/**
	 * <p>
	 * 00 00 00 74 HP
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HP = 74;

	/**
	 * <p>
	 * 00 00 00 76 IKEA FAMILY PLUS
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_IKEA_FAMILY_PLUS = 76;

	/**
	 * <p>
	 * 00 00 00 78 KOCH CARD PLUS
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_KOCH_CARD_PLUS = 78;

	/**
	 * <p>
	 * 00 00 00 80 XTRA Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_XTRA_CARD = 80;

	/**
	 * <p>
	 * 00 00 00 82 OPTIMUS
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_OPTIMUS = 82;

	/**
	 * <p>
	 * 00 00 00 84 VW Club
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_VW_CLUB = 84;

	/**
	 * <p>
	 * 00 00 00 86 ScandLines
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SCANDLINES = 86;

	/**
	 * <p>
	 * 00 00 00 88 CAST KUNDENKARTE PAY
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CAST_CUSTOMER_PAY_CARD = 88;

	/**
	 * <p>
	 * 00 00 00 90 CAST KUNDENKARTE BONUS
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CAST_CUSTOMER_BONUS_CARD = 90;

	/**
	 * <p>
	 * 00 00 00 92 ECM Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ECM_CARD = 92;

	/**
	 * <p>
	 * 00 00 00 94 Solitair
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SOLITAIR_CARD = 94;

	/**
	 * <p>
	 * 00 00 00 127 AIRPLUS Business
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AIRPLUS = 127;

	/**
	 * <p>
	 * 00 00 00 137 Hornbach Profi
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HORNBACH_PROFI = 137;

	/**
	 * <p>
	 * 00 00 00 138 Hornbach Projektwelt
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HORNBACH_PROJEKTWELT = 138;

	/**
	 * <p>
	 * 00 00 00 142 Weat Fleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_WEAT_FLEET_CARD = 142;

	/**
	 * <p>
	 * 00 00 00 144 GDB
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GDB = 144;

	/**
	 * <p>
	 * 00 00 00 146 DKV Blue Fleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DKV_BLUE_FLEET_CARD = 146;

	/**
	 * <p>
	 * 00 00 00 148 Conoco Jet Fleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CONOCO_JET_FLEET_CARD = 148;

	/**
	 * <p>
	 * 00 00 00 149 GULF Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GULF_CARD = 149;

	/**
	 * <p>
	 * 00 00 00 150 Eurotrafic Fleetcard
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EUROTRAFIC_FLEET_CARD = 150;

	/**
	 * <p>
	 * 00 00 00 152 Westfalen
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_WESTFALEN = 152;

	/**
	 * <p>
	 * 00 00 00 154 ELF Fleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ELF_FLEET_CARD = 154;

	/**
	 * <p>
	 * 00 00 00 155 PräsentCard Kundenkarte mit monetärem Guthaben
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PRAESENT_CARD = 155;

	/**
	 * <p>
	 * 00 00 00 156 Routex Agip
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ROUTEX_AGIP = 156;

	/**
	 * <p>
	 * 00 00 00 157 Hornbach Gutscheinkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HORNACH_GUTSCHEINKARTE = 157;

	/**
	 * <p>
	 * 00 00 00 158 TOTAL
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_TOTAL = 158;

	/**
	 * <p>
	 * 00 00 00 160 Avia
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AVIA = 160;

	/**
	 * <p>
	 * 00 00 00 162 BFT Fleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BFT_FLEET_CARD = 162;

	/**
	 * <p>
	 * 00 00 00 164 ROUTEX Fleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ROUTEX_FLEET_CARD = 164;

	/**
	 * <p>
	 * 00 00 00 166 Pan Diesel Fleet-Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PAN_DIESEL_FLEET_CARD = 166;

	/**
	 * <p>
	 * 00 00 00 176 BayWa
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BAYWA = 176;

	/**
	 * <p>
	 * 00 00 00 177 GAZ ROADRUNNER CARD
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GAZ_ROADRUNNER_CARD = 177;

	/**
	 * <p>
	 * 00 00 00 178 GO Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GO_CARD = 178;

	/**
	 * <p>
	 * 00 00 00 179 XNet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_XNET_CARD = 179;

	/**
	 * <p>
	 * 00 00 00 180 paysafecard blue
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PAYSAFE_CARD_BLUE = 180;

	/**
	 * <p>
	 * 00 00 00 181 paysafecard red
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PAYSAFE_CARD_RED = 181;

	/**
	 * <p>
	 * 00 00 00 182 Tele2
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_TELE2 = 182;

	/**
	 * <p>
	 * 00 00 00 183 Sunrise
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SUNRISE = 183;

	/**
	 * <p>
	 * 00 00 00 184 Sorena Zed
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SORENA_ZED = 184;

	/**
	 * <p>
	 * 00 00 00 185 Quam NOW Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_QUAM_NOW_CARD = 185;

	/**
	 * <p>
	 * 00 00 00 186 MOX Universal
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MOX_UNIVERSAL = 186;

	/**
	 * <p>
	 * 00 00 00 187 MOX Calling Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MOX_CALLING_CARD = 187;

	/**
	 * <p>
	 * 00 00 00 188 LOOP Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LOOP_CARD = 188;

	/**
	 * <p>
	 * 00 00 00 189 Go Bananas
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_GO_BANANAS = 189;

	/**
	 * <p>
	 * 00 00 00 190 Free and Easy Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_FREE_AND_EASY_CARD = 190;

	/**
	 * <p>
	 * 00 00 00 191 CALLYA Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CALLYA_CARD = 191;

	/**
	 * <p>
	 * 00 00 00 192 VCS DAFA
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_VCS_DAFA = 192;

	/**
	 * <p>
	 * 00 00 00 193 CARAVANING CARD
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CARAVANING_CARD = 193;

	/**
	 * <p>
	 * 00 00 00 194 AIRPLUS Cargo
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AIRPLUS_CARGO = 194;

	/**
	 * <p>
	 * 00 00 00 195 HEM Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HEM_CARD = 195;

	/**
	 * <p>
	 * 00 00 00 196 Dankort
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DANKORT = 196;

	/**
	 * <p>
	 * 00 00 00 197 Visa Dankort
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_VISA_DANKORT = 197;

	/**
	 * <p>
	 * 00 00 00 198 CUP
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CUP_CARD = 198;

	/**
	 * <p>
	 * 00 00 00 199 MANGO
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MANGO_CARD = 199;

	/**
	 * <p>
	 * 00 00 00 200 Payback Payment Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PAYBACK_PAYMENT_CARD = 200;

	/**
	 * <p>
	 * 00 00 00 201 LUNCH CARD
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LUNCH_CARD = 201;

	/**
	 * <p>
	 * 00 00 00 202 Payback
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PAYBACK = 202;

	/**
	 * <p>
	 * 00 00 00 203 Mirco Money
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MIRCOMONEY = 203;

	/**
	 * <p>
	 * 00 00 00 204 T-Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_T_CARD = 204;

	/**
	 * <p>
	 * 00 00 00 205 Blau
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BLAU = 205;

	/**
	 * <p>
	 * 00 00 00 206 BILD MOBIL
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BILD_MOBIL = 206;

	/**
	 * <p>
	 * 00 00 00 207 CONGSTAR
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CONGSTAR = 207;

	/**
	 * <p>
	 * 00 00 00 208 C3 Bestminutes
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_C3_BESTMINUTES = 208;

	/**
	 * <p>
	 * 00 00 00 209 C3 Best Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_C3_BEST_CARD = 209;

	/**
	 * <p>
	 * 00 00 00 210 C3 Calling Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_C3_CALLING_CARD = 210;

	/**
	 * <p>
	 * 00 00 00 211 EDEKA Mobil
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EDEKA_MOBIL = 211;

	/**
	 * <p>
	 * 00 00 00 212 XTRA Pin
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_XTRA_PIN = 212;

	/**
	 * <p>
	 * 00 00 00 213 Klima Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_KLIMA_CARD = 213;

	/**
	 * <p>
	 * 00 00 00 214 ICP International Fleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ICP_INTERNATIONAL_FLEET_CARD = 214;

	/**
	 * <p>
	 * 00 00 00 215 ICP GUTSCHEINKARTE
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ICP_GUTSCHEINKARTE = 215;

	/**
	 * <p>
	 * 00 00 00 216 ICP BONUSKARTE
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ICP_BONUSKARTE = 216;

	/**
	 * <p>
	 * 00 00 00 217 Austria Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AUSTRIA_CARD = 217;

	/**
	 * <p>
	 * 00 00 00 218 ConCardis Geschenkkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CONCARDIS_GESCHENKKARTE = 218;

	/**
	 * <p>
	 * 00 00 00 219 teleCash Gutscheinkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_TELECASH_GUTSCHEINKARTE = 219;

	/**
	 * <p>
	 * 00 00 00 220 Euroshell PRIVAT
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EUROSHELL_PRIVAT = 220;

	/**
	 * <p>
	 * 00 00 00 221 ADAC
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ADAC = 221;

	/**
	 * <p>
	 * 00 00 00 222 Shell CLUBSMART
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SHELL_CLUBSMART = 222;

	/**
	 * <p>
	 * 00 00 00 223 Shell prepaid Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SHELL_PREPAID_CARD = 223;

	/**
	 * <p>
	 * 00 00 00 224 Shell MasterCard
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SHELL_MASTER_CARD = 224;

	/**
	 * <p>
	 * 00 00 00 225 Baumax Zahlkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BAUMAX_ZAHLKARTE = 225;

	/**
	 * <p>
	 * 00 00 00 226 FIAT LANCIA ALFA SERVICE CARD
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_FIAT_LANCIA_ALFA_SERVICE_CARD = 226;

	/**
	 * <p>
	 * 00 00 00 227 NISSAN KARTE
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_NISSAN_KARTE = 227;

	/**
	 * <p>
	 * 00 00 00 228 Austria Vorteilskarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ÖBB_VORTEILSKARTE = 228;

	/**
	 * <p>
	 * 00 00 00 229 ÖSTERREICH Ticket
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ÖSTERREICH_TICKET = 229;

	/**
	 * <p>
	 * 00 00 00 230 Shopin-Karte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SHOPIN_KARTE = 230;

	/**
	 * <p>
	 * 00 00 00 231 Tlapa-Karte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_TLAPA_KARTE = 231;

	/**
	 * <p>
	 * 00 00 00 232 Diskover Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DISCOVER_CARD = 232;

	/**
	 * <p>
	 * 00 00 00 233 F und F Karte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_F_UND_F_KARTE = 233;

	/**
	 * <p>
	 * 00 00 00 234 SYRCON
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SYRCON = 234;

	/**
	 * <p>
	 * 00 00 00 235 CITYBIKE CARD
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CITYBIKE_CARD = 235;

	/**
	 * <p>
	 * 00 00 00 236 00 00 00 236
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_236 = 236;

	/**
	 * <p>
	 * 00 00 00 237 00 00 00 237
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_237 = 237;

	/**
	 * <p>
	 * 00 00 00 238 IKEA FAMILY Bezahlkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_IKEA_FAMILY_BEZAHLKARTE = 238;

	/**
	 * <p>
	 * 00 00 00 239 Ikano Shopping Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_IKANO_SHOPPING_CARD = 239;

	/**
	 * <p>
	 * 00 00 00 240 Intercard Gutscheinkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_INTERCARD_GUTSCHEINKARTE = 240;

	/**
	 * <p>
	 * 00 00 00 241 intercard Kundenkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_INTERCARD_KUNDENKARTE = 241;

	/**
	 * <p>
	 * 00 00 00 242 M+M GUTSCHEINKARTE
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_M_UND_M_GUTSCHEINKARTE = 242;

	/**
	 * <p>
	 * 00 00 00 243 Montrada Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MONTRADA_CARD = 243;

	/**
	 * <p>
	 * 00 00 00 244 CP Customer Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CP_CUSTOMER_CARD = 244;

	/**
	 * <p>
	 * 00 00 00 245 Amex Membership Reward
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AMEX_MEMBERSHIP_REWARD = 245;

	/**
	 * <p>
	 * 00 00 00 246 Fonic
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_FONIC = 246;

	/**
	 * <p>
	 * 00 00 00 247 Otelo
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_OTELO = 247;

	/**
	 * <p>
	 * 00 00 00 248 SIMYO
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SIMYO = 248;

	/**
	 * <p>
	 * 00 00 00 249 Schlecker smobil
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SCHLECKER_SMOBIL = 249;

	/**
	 * <p>
	 * 00 00 00 250 Schlecker Zusatzprodukte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SCHLECKER_ZUSATZPRODUKTE = 250;

	/**
	 * <p>
	 * 00 00 00 251 Christ Gutscheinkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CHRIST_GUTSCHEINKARTE = 251;

	/**
	 * <p>
	 * 00 00 00 252 IQ-Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_IQ_CARD = 252;

	/**
	 * <p>
	 * 00 00 00 253 AVS Gutscheinkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AVS_GUTSCHEINKARTE = 253;

	/**
	 * <p>
	 * 00 00 00 254 Novofleet Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_NOVOFLEET_CARD = 254;

	/**
	 * <p>
	 * 00 01 00 21 AIRPLUS Company
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AIRPLUS_COMPANY = 65557;

	/**
	 * <p>
	 * 00 01 00 25 Bahn Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BAHN_CARD = 65561;

	/**
	 * <p>
	 * 00 01 00 26 P-Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_P_CARD = 65562;

	/**
	 * <p>
	 * 00 01 00 29 Shopping Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SHOPPING_CARD = 65565;

	/**
	 * <p>
	 * 00 01 00 34 teleCash Kundenkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_TELECASH_KUNDENKARTE = 65570;

	/**
	 * <p>
	 * 00 01 00 35 Allcash Kundenkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ALLCASH_KUNDENKARTE = 65571;

	/**
	 * <p>
	 * 00 01 00 36 RUEFACH MASTERS
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_RUEFACH_MASTERS = 65572;

	/**
	 * <p>
	 * 00 01 00 38 ROUTEX BP
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ROUTEX_BP = 65574;

	/**
	 * <p>
	 * 00 01 00 39 ROUTEX IP
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ROUTEX_IP = 65575;

	/**
	 * <p>
	 * 00 01 00 40 ROUTEX OMV
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ROUTEX_OMV = 65576;

	/**
	 * <p>
	 * 00 01 00 41 ROUTEX STATOIL
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ROUTEX_STATOIL = 65577;

	/**
	 * <p>
	 * 00 01 00 44 SVG
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SVG = 65580;

	/**
	 * <p>
	 * 00 01 00 46 EUROSHELL CRT
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_EUROSHELL_CRT = 65582;

	/**
	 * <p>
	 * 00 01 00 50 ROUTEX ARAL
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ROUTEX_ARAL = 65586;

	/**
	 * <p>
	 * 00 01 00 51 DKV
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DKV = 65587;

	/**
	 * <p>
	 * 00 01 00 58 DKV SELECTION
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DKV_SELECTION = 65594;

	/**
	 * <p>
	 * 00 01 00 64 PLOSE
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PLOSE = 65600;

	/**
	 * <p>
	 * 00 01 00 65 RESSA
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_RESSA = 65601;

	/**
	 * <p>
	 * 00 01 00 66 MS Europe
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MS_EUROPE = 65602;

	/**
	 * <p>
	 * 00 01 00 72 PREPAID CARD
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PREPAID = 65608;

	/**
	 * <p>
	 * 00 01 00 80 HERKULES
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HERKULES = 65616;

	/**
	 * <p>
	 * 00 01 00 96 ANY Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ANY_CARD = 65632;

	/**
	 * <p>
	 * 00 01 00 99 System Data
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SYSTEM_DATA = 65635;

	/**
	 * <p>
	 * 00 01 00 107 Hornbach Gutschrift
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HORNBACH_CREDITNOTE = 65651;

	/**
	 * <p>
	 * 00 01 00 110 Hornbach Baumarkt AG
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HORNBACH = 65654;

	/**
	 * <p>
	 * 00 01 00 112 Conrad
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CONRAD = 65656;

	/**
	 * <p>
	 * 00 01 00 113 BOECKER
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BOECKER = 65657;

	/**
	 * <p>
	 * 00 01 00 114 SG
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SG = 65658;

	/**
	 * <p>
	 * 00 01 00 115 S OLIVER
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_S_OLIVER = 65659;

	/**
	 * <p>
	 * 00 01 00 116 FRAENKY
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_FRAENKY = 65660;

	/**
	 * <p>
	 * 00 01 00 117 PAY BONUS
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PAY_BONUS = 65661;

	/**
	 * <p>
	 * 00 01 00 118 BWE
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BWE = 65662;

	/**
	 * <p>
	 * 00 01 00 119 AKZENTA
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AKZENTA = 65663;

	/**
	 * <p>
	 * 00 01 00 120 DRESDNER PLUS
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DRESDNER_PLUS = 65664;

	/**
	 * <p>
	 * 00 01 00 122 Present Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_PRESENT = 65666;

	/**
	 * <p>
	 * 00 01 00 126 CARDtech Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CARDTECH_CARD = 65670;

	/**
	 * <p>
	 * 00 01 00 129 HAPPY DIGITS CARD
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HAPPY_DIGITS_CARD = 65673;

	/**
	 * <p>
	 * 00 01 00 130 LIDL MAK (Lidl Mittagsauftnahmekarte)
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LIDL_MAK = 65674;

	/**
	 * <p>
	 * 00 01 00 131 LIDL KK (Lidl Kundenkarte - sofern noch aufladbar)
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LIDL_KK = 65675;

	/**
	 * <p>
	 * 00 01 00 132 LIDL Geschenkkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LIDL_GK = 65676;

	/**
	 * <p>
	 * 00 01 00 134 TC-CASH
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_TC_CASH = 65678;

	/**
	 * <p>
	 * 00 01 00 136 IC 5000 Guthaben- und Gutscheinkarte
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_IC_GUTSCHEINKARTE = 65680;

	/**
	 * <p>
	 * 00 01 00 208 LASER
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_LASER = 65744;

	/**
	 * <p>
	 * 00 01 00 209 SWITCH
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SWITCH = 65745;

	/**
	 * <p>
	 * 00 01 00 210 SOLO
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SOLO = 65746;

	/**
	 * <p>
	 * 00 01 00 212 DELTA
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_DELTA = 65748;

	/**
	 * <p>
	 * 00 01 00 242 Brexcd
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BREXCD = 65778;

	/**
	 * <p>
	 * 00 01 00 243 Hectronic Parkhaus ePurse
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_HECTRONIC_PARKING_EPURSE = 65779;

	/**
	 * <p>
	 * 00 01 01 00 Swiss EC Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SWISS_EC_CARD = 65792;

	/**
	 * <p>
	 * 00 01 01 01 Cash Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_CASH_CARD = 65793;

	/**
	 * <p>
	 * 00 01 01 02 Swiss Post Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_SWISS_POST_CARD = 65794;

	/**
	 * <p>
	 * 00 01 01 03 M Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_M_CARD = 65795;

	/**
	 * <p>
	 * 00 01 01 04 Züri Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_ZUERI_CARD = 65796;

	/**
	 * <p>
	 * 00 01 01 05 Berner Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BERNER_CARD = 65797;

	/**
	 * <p>
	 * 00 01 01 06 Basler Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_BASLER_CARD = 65798;

	/**
	 * <p>
	 * 00 01 01 07 Moevenpick Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_MOEVENPICK_CARD = 65799;

	/**
	 * <p>
	 * 00 01 01 09 Cover Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_COVER_CARD = 65801;

	/**
	 * <p>
	 * 00 01 01 13 Agola Energy Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_AGOLA_ENERGY_CARD = 65805;

	/**
	 * <p>
	 * 00 01 02 01 Quick Card
	 * </p>
	 * 
	 */
	public static final int CARD_TYPE_QUICK_CARD = 66049;

	private PaySession session = null;

	/**
	 * Non-null exactly from a successful login() until a successful logout(). Every terminal
	 * operation uses this as its login check and throws LoginFirstException with code 101 when it
	 * is null.
	 */
	private PayTerminal terminal = null;

	/**
	 * Holds the payment or refund opened by payment() or credit() until commit() or rollback().
	 * Null when none is open.
	 */
	private PayTransaction transaction = null;

	/**
	 * Cache for the settings... getters. It is filled lazily or by settings(), and cleared only at
	 * the start of settings().
	 */
	private PayFirmwareSettings firmwareSettings = null;

	/**
	 * Set by connectCardReader() and cleared by disconnectCardReader(). It does not depend on the
	 * terminal login.
	 */
	private CardReader cardReader = null;

	/**
	 * Set by connectPinpad() and cleared by disconnectPinpad(). It does not depend on the terminal
	 * login.
	 */
	private PINPad pinPad = null;

	/**
	 * <p>
	 * Neuen Aufruf der Electronic Payment Library durchführen.
	 * </p>
	 * 
	 */
	public LUIS_ePayment() {
		// One session per instance, created here and never replaced. login(), the card reader, the
		// pinpad and the receipt listener all go through it.
		this.session = new PaySession();
	}

	/**
	 * <p>
	 * Benutzer anmelden damit die Bezahlvorgänge durchgeführt werden können.
	 * </p>
	 * 
	 * @param config
	 *            Konfiguration an das Kassenterminal übergeben.
	 * 
	 * @throws PayException
	 *             Sollte bei der Anmeldung ein Fehler auftreten.
	 */
	public void login(String config) throws PayException {
		PayConfiguration configuration = new PayConfiguration(config);
		// The terminal is assigned only if session.login() returns. A failed login leaves the
		// previous value, or null, in place. Calling login() again replaces an existing terminal
		// without logging it out first.
		this.terminal = this.session.login(configuration);
	}

	/**
	 * <p>
	 * Benutzer ohne Status abmelden.
	 * </p>
	 * 
	 * @throws PayException
	 *             Sollte beim abmelden der Benutzer ein Fehler auftreten oder kein benutzer angemeldet sein.
	 */
	public void logout() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}
		this.terminal.logout();
		// Cleared only after terminal.logout() returns. If logout throws, the terminal reference
		// stays set and logout() can be called again. The cached firmwareSettings and any open
		// transaction are left untouched.
		this.terminal = null;
	}

	/**
	 * <p>
	 * Get the current status of the instance.
	 * </p>
	 * 
	 * @return Returns <code>true</code> if an user is logged in and processing is not interrupted because of
	 *         an unrecoverable error. Returns <code>false</code> if there are no initialisations, if
	 *         initialisation failed or {@link #logout()} was called.
	 */
	public boolean isLoggedIn() {
		// Answered by the session, not by the terminal field that the other methods check. The two
		// can disagree, for example after an unrecoverable error while a terminal is still set.
		return this.session.isLoggedIn();
	}

	/**
	 * <p>
	 * Version des Arbeitsdienstes und der Bibliothek anfragen.
	 * </p>
	 * 
	 * @return Version des Arbeitsdienstes
	 */
	public String getVersion() {
		// Static call on PaySession, so it works with no login and no terminal.
		return PaySession.getVersion();
	}

	/**
	 * <p>
	 * Reconciliation
	 * </p>
	 * <p>
	 * Über diesen Befehl werden die gespeicherten Umsatztotale ausgedruckt und die Tagesumsätze auf 0 gesetzt.
	 * </p>
	 * 
	 * @return Gibt die Typografie zurück
	 * @throws PayException
	 *             Sollte beim ausführen der Reconciliation ein fehler auftreten oder kein benutzer angemeldet
	 *             sein.
	 */
	public String reconciliation() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}
		// A new listener is registered before the terminal call, so receipt text produced during
		// the call lands in it and not in a listener from an earlier call. Registering it after
		// the call would return an empty or foreign receipt. The session has one listener slot, so
		// calls from several threads must not overlap.
		SampleMessageListener listener = new SampleMessageListener();
		this.session.setListener(listener);

		this.terminal.reconciliation();

		// Read after the terminal call has returned. Only text delivered to the listener during
		// that call is included.
		return listener.getReceiptMessage();
	}

	/**
	 * <p>
	 * Get Total - Complete ( sale + tips )
	 * </p>
	 * <p>
	 * Umsatztotale und zugehörige Anzahlen werden ausgedruckt bzw. per Event bekanntgegeben.
	 * </p>
	 * 
	 * @return Gibt die Typografie zurück
	 * @throws PayException
	 *             Sollte bei Get Total ein fehler auftreten oder kein benutzer angemeldet sein.
	 */
	public String turnoverTotals() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}
		// Same pattern as reconciliation(): a fresh listener per call, registered before the
		// terminal request, so only this call's receipt text is returned.
		SampleMessageListener listener = new SampleMessageListener();
		this.session.setListener(listener);

		this.terminal.turnoverTotals();

		return listener.getReceiptMessage();
	}

	/**
	 * <p>
	 * Start Component-State
	 * </p>
	 * <p>
	 * Es werden die Zustände des Cardreader+Keypad (Pinpad) ausgegeben. Es wird nur das ausgedruckt, was sich
	 * seit dem letzten Diagnoseaufruf geändert hat (Ereignismeldungen). Jedes Ereignis erhält einen Zeitstempel
	 * als vorgestellte DateTime TT.MM.JJ hh:mm:ss.
	 * </p>
	 * 
	 * @param level
	 *            Der Parameter level beschreibt die Art und Menge der auszugebenden Daten.
	 * @return Gibt die Typografie zurück
	 * @throws PayException
	 *             Sollte beim state diag ein fehler auftreten oder kein benutzer angemeldet sein.
	 */
	public String diagnose(short level) throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}
		// A fresh listener is set before diagnose() so the returned text holds only this call's
		// output. The level is passed through unchecked; the DIAGNOSE_* fields give 0, 1 and 2.
		SampleMessageListener listener = new SampleMessageListener();
		this.session.setListener(listener);

		this.terminal.diagnose(level);

		return listener.getReceiptMessage();
	}

	/**
	 * <p>
	 * Diese Funktion liefert Daten von einer angeschlossenen Chipkarte.
	 * </p>
	 * 
	 * @param type
	 *            Typ der Chipkarte, z.B. {@link #CARD_TYPE_HEALTH_INSURANCE} für Krankenversicherungskarten.
	 * 
	 * @return Gibt ein ChipCard Objekt zurück
	 * 
	 * @throws PayException
	 *             Sollte beim Lesen einer Chipkarte ein fehler auftreten oder kein benutzer angemeldet sein.
	 */
	public ChipCard readChipCard(short type) throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}

		// Requires a login, but not a card reader from connectCardReader(). The read goes through
		// the terminal. The short type is passed on as given; CARD_TYPE_HEALTH_INSURANCE is 1.
		return this.terminal.readChipCard(type);
	}

	/**
	 * <p>
	 * Setzen des Terminals in den Ausgangszustand.
	 * </p>
	 * 
	 * @throws PayException
	 *             Sollte beim Bearbeiten des HW Reset ein fehler auftreten oder kein benutzer angemeldet sein.
	 */
	public void reset() throws PayException {
		// Requires a login. Neither the open transaction nor the cached settings are cleared by
		// this call.
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}
		this.terminal.reset();
	}

	/**
	 * <p>
	 * Über diesen Befehl kann die Arbeitsplatznummer, z.B. für die Neuzuweisung, zurückgesetzt werden.
	 * </p>
	 * 
	 * @throws PayException
	 *             Sollte beim reset und dabei übergebenen Parameter bei der Bearbeitung ein fehler auftreten
	 *             oder kein benutzer angemeldet sein.
	 */
	public void resetTerminalID() throws PayException {
		// Requires a login. The cached firmwareSettings are not cleared, so the settings...
		// getters keep returning values fetched before the reset until settings() runs again.
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}
		this.terminal.resetTerminalID();
	}

	/**
	 * <p>
	 * Mit diesem Befehl wird eine Bezahlung eröffnet (Kartenabbuchung).
	 * </p>
	 * <p>
	 * Hinweis: Eine eröffnete Bezahlung muß mit {@link #commit()} oder {@link #rollback()} abgeschlossen
	 * werden!
	 * </p>
	 * 
	 * @param price
	 *            Kaufpreis in Cent(gesamt)
	 * @param category
	 *            Wird nicht ausgewertet.
	 * 
	 * @return Gibt ein PayMedia Object zurück
	 * 
	 * @throws PayException
	 *             Sollte bei der Ausführung einer Zahlung ein fehler auftreten oder kein benutzer angemeldet
	 *             sein.
	 */
	public PayMedia payment(int price, boolean category) throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}

		// Cleared before the terminal call, so that if payment() throws, commit() and rollback()
		// see no transaction instead of one left from an earlier payment. Any transaction still
		// open at this point is dropped here without being committed or rolled back.
		transaction = null;
		PayMedia result = new PayMedia();

		// The boolean category argument is never forwarded. The terminal always gets an empty
		// ProductCategory array. The PayMedia created above is handed in and returned as it is, so
		// whatever the terminal writes into it reaches the caller. The field is assigned only if
		// the call returns normally.
		this.transaction = this.terminal.payment(price, 0, new ProductCategory[0], result);

		return result;
	}

	/**
	 * <p>
	 * Diese Funktion dient der Rückerstattung von Positionen an den Kunden.
	 * </p>
	 * <p>
	 * Hinweis: Eine eröffnete Bezahlung muß mit {@link #commit()} oder {@link #rollback()} abgeschlossen
	 * werden.
	 * </p>
	 * 
	 * @param price
	 *            Nachlass in Cent(gesamt)
	 * @param category
	 *            Wird nicht ausgewertet.
	 * 
	 * @return Gibt ein PayMedia Object zurück
	 * 
	 * @throws PayException
	 *             Sollte bei der rückerstattung ein fehler auftreten oder kein benutzer angemeldet sein.
	 */
	public PayMedia credit(int price, boolean category) throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}

		// Cleared before the refund call for the same reason as in payment(). If refund() throws,
		// no earlier transaction remains for commit() or rollback(). A transaction still open here
		// is dropped without being completed.
		transaction = null;
		PayMedia result = new PayMedia();

		// Same call shape as payment(), but through refund(). The category flag is ignored and an
		// empty category array is passed. The transaction is kept only on a normal return.
		this.transaction = this.terminal.refund(price, 0, new ProductCategory[0], result);

		return result;
	}

	/**
	 * <p>
	 * Get Current Settings
	 * </p>
	 * <p>
	 * Es werden die aktuellen Einstellungen des Arbeitsplatz aus der Konfiguration ausgedruckt bzw. per Event
	 * bekannt gegeben.
	 * </p>
	 * 
	 * @return Gibt die Typografie zurück
	 * 
	 * @throws PayException
	 *             Sollte beim anfordern der Current Settings ein fehler auftreten oder kein benutzer
	 *             angemeldet sein.
	 */
	public String settings() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		}

		// Cleared before the fetch so the cached settings never outlive a failed call. If
		// firmwareSettings() throws, the settings... getters fetch again on their next call
		// instead of returning old values.
		this.firmwareSettings = null;

		SampleMessageListener listener = new SampleMessageListener();
		this.session.setListener(listener);

		this.firmwareSettings = this.terminal.firmwareSettings();

		// The listener is detached only after a successful fetch. If firmwareSettings() throws,
		// this line is skipped and the listener stays registered, as it does after
		// reconciliation(), turnoverTotals(), diagnose() and initialStartup().
		this.session.setListener(null);

		return listener.getReceiptMessage();
	}

	/**
	 * <p>
	 * Erstaufbau des Projektdatenbestandes durchführen.
	 * </p>
	 * 
	 * @param config
	 *            Konfiguration an das Kassenterminal übergeben.
	 * 
	 * @return Gibt die Typografie zurück
	 * 
	 * @throws PayException
	 *             Sollte beim erstellen der Projektdatenbestand ein fehler auftreten.
	 */
	public String initialStartup(String config) throws PayException {
		// This method does not check for a login. It works on the session directly and can run
		// before login(). The listener is registered before the configuration is built and the
		// startup runs, so all receipt text from the startup is captured.
		SampleMessageListener listener = new SampleMessageListener();
		this.session.setListener(listener);

		PayConfiguration configuration = new PayConfiguration(config);
		this.session.initialStartup(configuration);

		return listener.getReceiptMessage();
	}

	/**
	 * <p>
	 * Zahlungsgang abschliessen.
	 * </p>
	 * 
	 * <p>
	 * Mit diesem Befehl wird der Zahlungsablauf beendet:
	 * <ol>
	 * <li>Das aktuelle Bezahlfenster wird geschlossen.</li>
	 * <li>Karten werden ggf. ausgefahren.</li>
	 * <li>Statische Anzeige und Ausdruck.</li>
	 * </ol>
	 * Die Rückmeldung enthält die bei der Zahlung angefallenen Daten in der Form
	 * <code>externe_rückmeldung,anzahl_lines,line0,line1,...lineX</code>
	 * <p>
	 * 
	 * @return PayMedia
	 * 
	 * @throws PayException
	 *             Sollte bei der abschliessen der Zahlung ein fehler auftreten oder es wurde noch kein Objekt
	 *             erstellt oder kein benutzer angemeldet sein.
	 */
	public PayMedia commit() throws PayException {
		// Same completion path as rollback(). The transaction is cleared afterwards whether or not
		// the commit succeeds.
		return completeTransaction(true);
	}

	/**
	 * <p>
	 * Mit diesem Befehl wird der Zahlungsgang beendet:
	 * <ol>
	 * <li>Das aktuelle Bezahlfenster wird geschlossen.</li>
	 * <li>Karten werden ggf. ausgefahren.</li>
	 * <li>Statischen Anzeige und Ausdruck.</li>
	 * </ol>
	 * Die Rückmeldung enthält die bei der Zahlung angefallenen Daten in der Form
	 * <code>externe_rückmeldung,anzahl_lines,line0,line1,...lineX</code>
	 * </p>
	 * 
	 * @return PayMedia
	 * 
	 * @throws PayException
	 *             Sollte beim Bearbeiten des Rollback ein Fehler auftreten, es wurde noch kein Objekt erstellt
	 *             oder kein benutzer angemeldet sein.
	 */
	public PayMedia rollback() throws PayException {
		return completeTransaction(false);
	}

	private PayMedia completeTransaction(boolean commit) throws PayException {
		// Login is checked before the transaction, so a caller without a terminal gets
		// LoginFirstException even while a transaction reference is still held.
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.transaction == null) {
			// Also reached after a commit or rollback has already run, because that always clears
			// the transaction. Each payment() or credit() allows exactly one completion.
			throw new NoTransactionException(19, "Bitte zunächst eine Zahlung starten.");
		}

		try {
			// A new PayMedia receives the completion data. It is separate from the object that
			// payment() or credit() returned.
			PayMedia result = new PayMedia();

			// One code path serves both commit() and rollback(). Only the transaction method
			// called differs.
			if (commit) {
				this.transaction.commit(result);
			} else {
				this.transaction.rollback(result);
			}

			return result;
		}

		finally {
			// Cleared in a finally block, so the transaction is dropped even when commit or
			// rollback throws. A failed commit cannot be retried or rolled back through this
			// class. The caller has to start a new payment() or credit(), and any later commit()
			// or rollback() raises NoTransactionException until then.
			transaction = null;
		}
	}

	/**
	 * <p>
	 * Gibt die Version des Terminals als String zurück.
	 * </p>
	 * 
	 * @return terminal version
	 * @throws PayException
	 *             Sollte beim ausgeben der Version ein fehler auftreten oder kein benutzer angemeldet sein.
	 */
	public String settingsTerminalVersion() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			// Settings are fetched lazily on first use and then cached in the field. All
			// settings... getters share that one fetch. The cache is refreshed only by settings().
			// logout() does not clear it, so after a new login the cached values from the earlier
			// terminal are still returned until settings() is called.
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getTerminalVersion();
	}

	/**
	 * <p>
	 * Gibt die Module des Terminals als String zurück.
	 * </p>
	 * 
	 * @return terminal modules
	 * @throws PayException
	 *             Should an error occur while processing terminal module, or no user gone.
	 */
	public String settingsTerminalModules() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getTerminalModules();
	}

	/**
	 * <p>
	 * Gibt den PinPad typ als String zurück.
	 * </p>
	 * 
	 * @return pinpad type
	 * @throws PayException
	 *             Should an error occur while processing the pinpad type, or no user gone.
	 */
	public String settingsPinpadVersion() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getPinpadVersion();
	}

	/**
	 * <p>
	 * Gibt die Module des PinPads als String zurück.
	 * </p>
	 * 
	 * @return Pinpad modules
	 * @throws PayException
	 *             should an error occur while processing pinpad modules, or no user gone.
	 */
	public String settingsPinpadModules() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getPinpadModules();
	}

	/**
	 * <p>
	 * Gibt die HGN des Terminals als String zurück.
	 * </p>
	 * 
	 * @return HGN des Terminals
	 * @throws PayException
	 *             Sollte beim ausgeben der HGN ein fehler auftreten kein benutzer angemeldet sein.
	 */
	public String settingsHGN() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getHGN();
	}

	/**
	 * <p>
	 * Returns the number for channel 1 of the ISDN connection.
	 * </p>
	 * 
	 * @return channel 1 number
	 * @throws PayException
	 *             Should an error occure while processing the channel 1 number, or no user gone.
	 */
	public String settingsISDN1() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getIsdn1_online();
	}

	/**
	 * <p>
	 * Returns the number for channel 2 of the ISDN connection.
	 * </p>
	 * 
	 * @return channel 2 number
	 * @throws PayException
	 *             Should an error occure while processing the channel 2 number, or no user gone.
	 */
	public String settingsISDN2() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getIsdn2_online();
	}

	/**
	 * <p>
	 * Returns the number of the Datex-P connection from channel 1.
	 * </p>
	 * 
	 * @return Datex-P channel 1
	 * @throws PayException
	 *             Should an error occure while processing the number connection, or no user gone.
	 */
	public String settingsDatexP1() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getDatexP1_online();
	}

	/**
	 * <p>
	 * Returns the number of the Datex-P connection from channel 2.
	 * </p>
	 * 
	 * @return Datex-P channel 2
	 * @throws PayException
	 *             Should an error occure while processing the number connection, or no user gone.
	 */
	public String settingsDatexP2() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getDatexP2_online();
	}

	/**
	 * <p>
	 * Returns the phone prefix for the connection.
	 * </p>
	 * 
	 * @return phone prefix
	 * @throws PayException
	 *             Should an error occure while processing the phone prefix, or no user gone.
	 */
	public String settingsPhonePrefix() throws PayException {
		if (this.terminal == null) {
			throw new LoginFirstException(101, "Bitte erneut anmelden.");
		} else if (this.firmwareSettings == null) {
			this.firmwareSettings = this.terminal.firmwareSettings();
		}

		return firmwareSettings.getPhonePrefix();
	}

	/**
	 * <p>
	 * Open a connection to the card reader.
	 * </p>
	 * 
	 * @param config
	 *            Configuration to the card reader.
	 * 
	 * @throws PayException
	 *             Should an error occur while connecting the card reader.
	 */
	public void connectCardReader(String config) throws PayException {
		PayConfiguration configuration = new PayConfiguration(config);

		// The reader is stored before connect() runs. If connect throws, the field still holds the
		// unconnected reader, and isConnectedCardReader() reports that reader's own state. A
		// second connectCardReader() replaces a stored reader without disconnecting it.
		cardReader = session.getCardReader(configuration);
		cardReader.connect();
	}

	/**
	 * <p>
	 * Closes a connection to the card reader.
	 * </p>
	 * 
	 * @throws PayException
	 *             Should an error occur while disconnecting the card reader.
	 */
	public void disconnectCardReader() throws PayException {
		// When no reader is stored this is a no-op rather than an error, so it can be called
		// repeatedly.
		if (this.cardReader != null) {
			try {
				this.cardReader.disconnect();
			}

			finally {
				// Cleared in finally, so a reader whose disconnect() threw is still dropped. A
				// later connectCardReader() then starts from a new instance.
				this.cardReader = null;
			}
		}
	}

	/**
	 * <p>
	 * Returns if card reader connection is established.
	 * </p>
	 * 
	 * @return <code>false</code> if no card reader instance exists, otherwise the connection state of the
	 *         card reader.
	 */
	public boolean isConnectedCardReader() {
		// Returns false without a reader instance instead of throwing, unlike expectCard() and the
		// read methods.
		if (this.cardReader == null) {
			return false;
		} else {
			return this.cardReader.isConnected();
		}
	}

	/**
	 * <p>
	 * Waits till insertion of a card or timeout occurs.
	 * </p>
	 * 
	 * @param timeout
	 *            Time to wait for a card.
	 * 
	 * @return Returns whether a card has been inserted or not.
	 * 
	 * @throws PayException
	 *             Should an error occur while processing the expectCard, no card reader object was initialized
	 *             or the cardreader is not connected.
	 */
	public boolean expectCard(int timeout) throws PayException {
		// Card reader methods need only connectCardReader(), not login(). They check the reader
		// field, never the terminal. Error code 200 marks a missing card reader instance, 201 a
		// missing pinpad instance.
		if (this.cardReader == null) {
			throw new CreateInstanceException(200, "Please create a card reader instance first.");
		}

		// The timeout is passed through unchanged. Its unit and range are whatever the card reader
		// accepts.
		return this.cardReader.expectCard(timeout);
	}

	/**
	 * <p>
	 * Returns status of card insertion.
	 * </p>
	 * 
	 * @return <code>true</code> if a card is inserted, otherwise <code>false</code>.
	 * 
	 * @throws PayException
	 *             Should an error occur while processing the status of a card insertion, no card reader object
	 *             was initialized or the cardreader is not connected.
	 */
	public boolean isCardInserted() throws PayException {
		if (this.cardReader == null) {
			throw new CreateInstanceException(200, "Please create a card reader instance first.");
		}

		return this.cardReader.isCardInserted();
	}

	/**
	 * <p>
	 * Returns status of current card has chip.
	 * </p>
	 * 
	 * @return Returns <code>true</code> if the currently inserted card has chip, otherwise <code>false</code>.
	 */
	public boolean cardHasChip() {
		// Without a reader instance this reports false instead of throwing, so "no reader" and
		// "card without chip" give the same result.
		if (this.cardReader == null) {
			return false;
		} else {
			return this.cardReader.cardHasChip();
		}
	}

	/**
	 * <p>
	 * Returns status of current card has magnetic tracks.
	 * </p>
	 * 
	 * @return Returns <code>true</code> if the currently inserted card has magnetic tracks, otherwise
	 *         <code>false</code>.
	 */
	public boolean cardHasMagneticTracks() {
		// As with cardHasChip(), a missing reader and a card without magnetic tracks both yield
		// false.
		if (this.cardReader == null) {
			return false;
		} else {
			return this.cardReader.cardHasMagneticTracks();
		}
	}

	/**
	 * <p>
	 * Reads a motorised magnetic card and gets back the card data.
	 * </p>
	 * 
	 * @return Returns the magnetic card data on motorised card readers.
	 * 
	 * @throws PayException
	 *             Should an error occur while processing the magnetic card, no card reader object was
	 *             initialized or the card reader is not connected.
	 */
	public MagneticCard readMotorisedMagneticCard() throws PayException {
		if (this.cardReader == null) {
			throw new CreateInstanceException(200, "Please create a card reader instance first.");
		}

		return this.cardReader.readMotorisedMagneticCard();
	}

	/**
	 * <p>
	 * Reading magnetic card while ejecting.
	 * </p>
	 * 
	 * @return Returns the magnetic card object.
	 * 
	 * @throws PayException
	 *             If cardreader object has not been created or no card is inserted.
	 */
	public MagneticCard readWhileEjectMagneticCard() throws PayException {
		if (this.cardReader == null) {
			throw new CreateInstanceException(200, "Please create a card reader instance first.");
		}

		return this.cardReader.readWhileEjectMagneticCard();
	}

	/**
	 * <p>
	 * Ejects the inserted card.
	 * </p>
	 * 
	 * @throws PayException
	 *             Should an error occur while processing the eject of the card, no card reader object was
	 *             initialized or the card reader is not connected.
	 */
	public void ejectCard() throws PayException {
		if (this.cardReader == null) {
			throw new CreateInstanceException(200, "Please create a card reader instance first.");
		}

		this.cardReader.ejectCard();
	}

	/**
	 * <p>
	 * Sets the color of the RGB lights
	 * </p>
	 * <p>
	 * This method set the RGB lights on card reader devices, which supports RGB lights, in the current color.
	 * </p>
	 * 
	 * @param color
	 *            RGB value
	 * 
	 * @throws PayException
	 *             Should an error occur while processing the RGB lights, no card reader object was
	 *             initialized or the card reader is not connected.
	 */
	public void setRGB(int color) throws PayException {
		if (this.cardReader == null) {
			throw new CreateInstanceException(200, "Please create a card reader instance first.");
		}

		// The int is passed through unchanged to the card reader.
		this.cardReader.setRGB(color);
	}

	/**
	 * <p>
	 * Öffnet die Verbindung zum Pinpad.
	 * </p>
	 * 
	 * @param config
	 *            Konfiguration für die Verbindung zum Pinpad.
	 * 
	 * @throws PayException
	 *             Sollte bei der Öffnung der Verbindung etwas schief gehen.
	 */
	public void connectPinpad(String config) throws PayException {
		PayConfiguration configuration = new PayConfiguration(config);

		// The pinpad is stored before connect() runs. A failed connect leaves the unconnected
		// instance in the field until disconnectPinpad() clears it. Reconnecting replaces a stored
		// pinpad without disconnecting it.
		pinPad = session.getPinpad(configuration);
		pinPad.connect();
	}

	/**
	 * <p>
	 * Closes the Pinpad connection.
	 * </p>
	 * 
	 * @throws PayException
	 *             Should an error occur while disconnecting the pinpad.
	 */
	public void disconnectPinpad() throws PayException {
		if (this.pinPad != null) {
			try {
				this.pinPad.disconnect();
			}

			finally {
				// Cleared in finally, so the pinpad reference is dropped even if disconnect()
				// throws.
				this.pinPad = null;
			}
		}
	}

	/**
	 * <p>
	 * Returns if pinpad connection is established.
	 * </p>
	 * 
	 * @return <code>false</code> if no pinpad instance exists, otherwise the connection state of the pinpad.
	 * @throws PayException
	 *             Should an error occur while processing the connection state.
	 */
	public boolean isConnectedPinpad() throws PayException {
		// Returns false when no pinpad exists. Unlike isConnectedCardReader(), the pinpad's own
		// state query may throw PayException.
		if (this.pinPad == null) {
			return false;
		} else {
			return this.pinPad.isConnected();
		}
	}

	/**
	 * <p>
	 * Displays a pinpad text.
	 * </p>
	 * 
	 * @param textId
	 *            Parameter from pinpad, to select the displayed text.
	 * 
	 * @throws PayException
	 *             Should an error occur while processing the display, no pinpad object was initialized
	 *             or the pinpad is not connected.
	 */
	public void setText(short textId) throws PayException {
		// Needs only connectPinpad(), not a login. A missing instance raises code 201.
		if (this.pinPad == null) {
			throw new CreateInstanceException(201, "Please create a pinpad instance first.");
		}

		// The text id is passed through to the pinpad unchecked.
		this.pinPad.setText(textId);
	}
}
