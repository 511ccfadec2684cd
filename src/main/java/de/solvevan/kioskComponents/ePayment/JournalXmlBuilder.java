package de.solvevan.kioskComponents.ePayment;

import java.util.Date;
import java.util.HashMap;

/**
 * Builds journal entries and XML fragments for payment events. The most
 * significant <b>byte</b> of the event code determines the type of the event,
 * while the least significant <b>nibble</b> of the event code determine the
 * subtype if appropriate.
 * 
 * @see #CANCELATION_CODE
 * @see #COMMENT_CODE
 * @see #EMV_DIAGNOSE_CODE
 * @see #EXTENDED_DIAGNOSE_CODE
 * @see #INITIALISATION_CODE
 * @see #NORMAL_DIAGNOSE_CODE
 * @see #PAYMENT_CODE
 * @see #RECONCILIATION_CODE
 * @see #REFUND_CODE
 * @see #REMOVAL_PROTECTION_CODE
 * @see #RESERVATION_CODE
 * @see #SELFTEST_CODE
 * @see #SETTINGS_CODE
 * @see #TKM_DIAGNOSE_CODE
 * @see #TURNOVER_TOTALS_CODE
 * @see #VERSION_CODE
 * @see #ARTEMA_CONTROLLER_CODE
 * @see #PINPAD_APU7900_CODE
 * @see #MCT_CONTROLLER_CODE
 * @see #PINPAD_ACT_CODE
 * @see #EFT_COMPACT_CODE
 * @see #MCT_5500_CODE
 * @see #MCT_5500_TLP_CODE
 * @see #UNKNOWN_DEVICE_CODE
 * @see #UNKNOWN_DEVICE_CODE_ALT
 */
final public class JournalXmlBuilder {

   /**
    * Event type codes. The type sits in the high byte and is read as code & typeMask. These fields
    * are not final and so cannot be case labels. The switches in this class repeat their values as
    * literals, so a new or changed code must be added there too.
    */
   private static short PAYMENT_CODE                 = 0x0200;

   private static short REFUND_CODE                  = 0x0300;

   private static short RECONCILIATION_CODE          = 0x0400;

   private static short NORMAL_DIAGNOSE_CODE         = 0x0500;

   private static short EXTENDED_DIAGNOSE_CODE       = 0x0600;

   private static short TKM_DIAGNOSE_CODE            = 0x0700;

   private static short EMV_DIAGNOSE_CODE            = 0x0800;

   private static short INITIALISATION_CODE          = 0x0900;

   private static short CANCELATION_CODE             = 0x0A00;

   private static short VERSION_CODE                 = 0x0B00;

   private static short REMOVAL_PROTECTION_CODE      = 0x0C00;

   private static short SETTINGS_CODE                = 0x0D00;

   private static short COMMENT_CODE                 = 0x0E00;

   private static short TURNOVER_TOTALS_CODE         = 0x0F00;

   private static short SELFTEST_CODE                = 0x1000;

   private static short RESERVATION_CODE             = 0x1100;

   private static short RECEIPT_DUPLICATE_CODE       = 0x1200;

   /**
    * The bitmask for the type (most significant byte).
    */
   private static short typeMask                     = (short) 0x7F00;

   /**
    * The bitmask for the subcode.
    */
   private static short subcodeMask                  = 0x00F0;

   /**
    * The first used subcode.
    */
   private static short subcodeOne                   = 0x0010;

   /**
    * The second used subcode.
    */
   private static short subcodeTwo                   = 0x0020;

   /**
    * The third used subcode.
    */
   private static short subcodeThree                 = 0x0030;

   /**
    * Artema controller code.
    */
   private static short ARTEMA_CONTROLLER_CODE       = 0x0001;

   /**
    * PINPad APU7900 code.
    */
   private static short PINPAD_APU7900_CODE          = 0x0002;

   /**
    * MCT controller code.
    */
   private static short MCT_CONTROLLER_CODE          = 0x0003;

   /**
    * PINPad ACT code.
    */
   private static short PINPAD_ACT_CODE              = 0x0004;

   /**
    * EFT Compact code.
    */
   private static short EFT_COMPACT_CODE             = 0x0005;

   /**
    * MCT 5500 code.
    */
   private static short MCT_5500_CODE                = 0x0006;

   /**
    * MCT 5500 TLP code.
    */
   private static short MCT_5500_TLP_CODE            = 0x0007;

   /**
    * Unknown device code.
    */
   private static short UNKNOWN_DEVICE_CODE          = 0x000F;

   /**
    * Unknown device code used in some journal entries.
    */
   private static short UNKNOWN_DEVICE_CODE_ALT      = 0x000F;

   /**
    * The cache for the devices and state of the "device" entries.
    */
   private static HashMap deviceCache                = new HashMap();

   /**
    * Return the XML representation of the journal file header including
    * <code>&lt;merchantjournal&gt;</code> open tag.
    * <p>
    * For performance reasons and memory consumption it is up to the caller of
    * this method to ensure, that the same header will not be added twice to the
    * same journal file.
    * </p>
    * 
    * @return xml representation of the journal file header.
    */
   public static final String journalHeader() {
      // The declaration must stay first in the file. The open merchantjournal tag follows it and
      // is closed only by journalFooter. Every entry written in between becomes a child of that
      // element.
      String result = xmlDeclaration();
      result += journalOpenTag();
      return result;
   }

   /**
    * Return the XML representation of the journal file footer including
    * <code>&lt;/merchantjournal&gt;</code> close tag.
    * 
    * @return xml representation of the journal file footer.
    */
   public static final String journalFooter() {
      String result = journalCloseTag();
      return result;
   }

   /**
    * Build journal entry for the {@link PaymentMessage} specific event.
    * Depending on the event, longer (multiline) XML or short (single-line) XML
    * representation will be used.
    * 
    * @param code
    *           the type code of the entry. The most significant <b>byte</b> of
    *           the <code>code</code> determines the type of the event, while
    *           the least significant <b>nibble</b> of the <code>code</code>
    *           determine the subtype if appropriate.
    * @param msg
    *           the message object if applicable.
    * @param config
    *           the computer-dependent configuration if the event depends on the
    *           PC.
    * @return the xml journal entry.
    */
   public static final String buildEntry(short code, PaymentMessage msg, PayProperties config) {
      // A null message gives an empty string, so nothing is appended to the journal for it.
      if (msg == null) {
         return "";
      }
      String xml;
      // Only bits 8 to 14 select the type, because typeMask leaves out bit 15. For example,
      // (short) 0x8200 widens to the int 0xFFFF8200 and still lands on 0x0200. The labels repeat
      // the code constants as literals and must be kept in step with them.
      switch (code & typeMask) {
         case 0x0200: // payment
         case 0x0300: // refund
         case 0x0400: // reconciliation
         case 0x0500: // normal diagnose
         case 0x0600: // extended diagnose
         case 0x0700: // TKM diagnose
         case 0x0800: // EMV diagnose
         case 0x0900: // initialisation
         case 0x0A00: // cancelation
         case 0x0D00: // settings
         case 0x0F00: // turnover totals
         case 0x1000: // selftest
         case 0x1100: // reservation
         case 0x1200: { // receipt duplicate
            // A message reaching this branch must carry a final message, since customerEntries
            // reads the receipts from it. When present, receipts are placed before the result
            // element.
            String customerEntries = customerEntries(msg);
            if (customerEntries == null || customerEntries.length() == 0) {
               // The full code, subcode included, goes to the open and close tags. typeName masks
               // it, so the subcode never changes the element name.
               xml = buildResultOpen(code, msg);
               xml += resultEntries(msg, msg.getSettings(), config);
               xml += closingTag(code);
               xml += FileUtil.LINE_SEPARATOR;
            } else {
               xml = buildResultOpen(code, msg);
               xml += customerEntries;
               xml += resultEntries(msg, msg.getSettings(), config);
               xml += closingTag(code);
               xml += FileUtil.LINE_SEPARATOR;
            }
            break;
         }
         // Version, removal protection, comment and unlisted types get an element with only the
         // timestamp and success attributes and no children.
         default:
            xml = buildResultOpen(code, msg);
            xml += closingTag(code);
            xml += FileUtil.LINE_SEPARATOR;
      }
      return xml;
   }

   /**
    * Build journal entry for the new set of terminal settings.
    * 
    * @param code
    *           the type code of the entry. The most significant <b>byte</b> of
    *           the <code>code</code> determines the type of the event, while
    *           the least significant <b>nibble</b> of the <code>code</code>
    *           determine the subtype if appropriate.
    * @param msg
    *           the message object if applicable.
    * @return xml journal entry for the settings event.
    */
   public static final String buildSettingsEntry(short code, PaymentMessage msg) {
      if (msg == null) {
         return "";
      }
      String xml;
      // msg must carry a final message, since customerEntries reads the receipts from it. The code
      // argument is not used; the element is always settings.
      String customerEntries = customerEntries(msg);
      if (customerEntries == null || customerEntries.length() == 0) {
         xml = buildResultOpen(JournalXmlBuilder.SETTINGS_CODE, msg);
         // No final message is passed, so resultEntries returns an empty string. A settings entry
         // therefore holds receipts only, or nothing between its tags.
         xml += resultEntries(msg, null, null);
         xml += closingTag(JournalXmlBuilder.SETTINGS_CODE);
         xml += FileUtil.LINE_SEPARATOR;
      } else {
         xml = buildResultOpen(JournalXmlBuilder.SETTINGS_CODE, msg);
         xml += customerEntries;
         xml += resultEntries(msg, null, null);
         xml += closingTag(JournalXmlBuilder.SETTINGS_CODE);
         xml += FileUtil.LINE_SEPARATOR;
      }
      return xml;
   }

   /**
    * Builds a version entry holding one device element for the device in the low nibble of code.
    * Returns an empty string when the cache reports no change, or when the nibble is 0x0 or 0x8 to
    * 0xE.
    */
   public static final String buildDeviceEntry(short code, String version) {
      // check if the same device and version has already been added
      // add device entry only if a device has changed or after several
      // non-changes
      if (!isDeviceChanged(code, version)) {
         return "";
      }
      String result = "";
      switch (code & 0x0F) {
         // known device codes and the unknown device code
         case 0x01:
         case 0x02:
         case 0x03:
         case 0x04:
         case 0x05:
         case 0x06:
         case 0x07:
         case 0x0F:
            result = openTag(JournalXmlBuilder.VERSION_CODE);
            // deviceNameAttr tests the type byte before the nibble. A code such as 0x0B01 is
            // therefore named "Version" rather than "Artema Controller". Only codes with an
            // unlisted type byte, like 0x0001, get a device name.
            result += deviceTag(code, version);
            result += closeTag(JournalXmlBuilder.VERSION_CODE);
            result += FileUtil.LINE_SEPARATOR;
            return result;
         default:
            return "";
      }
   }

   /**
    * Version journal entry for the named device.
    * 
    * @param name
    *           the name of the device.
    * @param version
    *           the version of the device.
    * @return the version xml journal entry.
    */
   private static String buildDeviceEntryNamed(String name, String version) {
      String result = "";
      result = openTag(JournalXmlBuilder.VERSION_CODE);
      result += deviceTagNamed(name, version);
      result += closeTag(JournalXmlBuilder.VERSION_CODE);
      result += FileUtil.LINE_SEPARATOR;
      return result;
   }

   /**
    * Build <code>&lt;removal_protection&gt;</code> journal entry for the
    * provided status. The <code>value</code> attribute of the
    * <code>removal_protection</code> will be either <code>ok</code> or
    * <code>alarm</code>.
    * 
    * @param on
    *           removal protection is on. It should be <code>true</code> if and
    *           only if the removal protection is enabled and does currently
    *           indicate an alarm.
    */
   public static final String buildStatusEntry(boolean on) {
      // valueTag and closeTag both use REMOVAL_PROTECTION_CODE, so the element opens and closes
      // with the same name. It has no children.
      String xml = valueTag(REMOVAL_PROTECTION_CODE, on ? "alarm" : "ok");
      xml += closeTag(REMOVAL_PROTECTION_CODE);
      xml += FileUtil.LINE_SEPARATOR;
      return xml;
   }

   /**
    * Build the <code>&lt;comment&gt;</code> xml with the provided values.
    * 
    * @param code
    *           the type code of the entry. The most significant <b>byte</b> of
    *           the <code>code</code> determines the type of the event, while
    *           the least significant <b>nibble</b> of the <code>code</code>
    *           determine the subtype if appropriate.
    * @param text
    *           the text of the comment.
    */
   public static final String buildCommentEntry(short code, String text) {
      // The name attribute comes from deviceNameAttr. A listed type byte names the comment after
      // that event; otherwise the low nibble names a device. For example, 0x0E00 gives "Comment"
      // and 0x0003 gives "MCT Controller". A code matching neither has no name attribute.
      String xml = commentOpenTag(code);
      xml += textTag(text);
      xml += commentCloseTag();
      xml += FileUtil.LINE_SEPARATOR;
      return xml;
   }

   /**
    * XML declaration appended to the payment logs.
    */
   private static String xmlDeclaration() {
      StringBuilder xml = new StringBuilder();
      // Attribute values are pure ASCII after escapeXml. Receipt and comment texts in CDATA are
      // not escaped, so their bytes must be written as UTF-8 to match this declaration.
      xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
      xml.append(FileUtil.LINE_SEPARATOR);
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * The open <code>&lt;merchantjournal&gt;</code> XML tag.
    * <p>
    * Creates the open merchantjournal tag used in the payment log with a
    * timestamp attribute.
    * </p>
    * 
    * Note that the call order of this method and {@link #journalCloseTag()} is
    * essential: The former one has to be used at the beginning of the file,
    * the latter at the end.
    */
   private static String journalOpenTag() {
      StringBuilder xml = new StringBuilder();
      xml.append("<merchantjournal ");
      xml.append(timestampAttr());
      xml.append(">");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * The close <code>&lt;/merchantjournal&gt;</code> XML tag.
    * 
    * Note that the call order of this method and {@link #journalOpenTag()} is
    * essential: The former one has to be used at the end of the file, the
    * latter at the beginning.
    */
   private static String journalCloseTag() {
      StringBuilder xml = new StringBuilder();
      xml.append("</merchantjournal>");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * Creates the resulting entry.
    * 
    * @param code
    *           the result code.
    * @param msg
    *           the {@link PaymentMessage}.
    * @return the result entry.
    */
   private static String buildResultOpen(short code, PaymentMessage msg) {
      StringBuilder xml = new StringBuilder();
      xml.append("<");
      xml.append(typeName(code));
      xml.append(timestampAttr());
      xml.append(successAttr(msg));
      xml.append(">");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * Creates the close tag for the result entry.
    * 
    * @param code
    *           the result code.
    * @return the result element close tag.
    */
   private static String closingTag(short code) {
      StringBuilder xml = new StringBuilder();
      xml.append("</");
      xml.append(typeName(code));
      xml.append(">");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * The open tag of the version entry. The provided <code>code</code> is not
    * evaluated; the tag is always the <code>version</code> tag.
    * <p>
    * The open tag is extended with the <code>timestamp</code> attribute. Once
    * the XML elements are processed, the opened tag can be closed using
    * {@link #closeTag(short)}
    * </p>
    * 
    * @param code
    *           the type code of the entry.
    */
   private static String openTag(short code) {
      StringBuilder xml = new StringBuilder();
      xml.append("<");
      xml.append(typeName(JournalXmlBuilder.VERSION_CODE));
      xml.append(timestampAttr());
      xml.append(">");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * The <code>removal_protection</code> open tag with <code>value</code>
    * attribute with the provided value. The provided <code>code</code> is not
    * evaluated.
    * 
    * @param code
    *           the type code of the entry.
    * @param value
    *           the value of the <code>value</code> attribute.
    */
   private static String valueTag(short code, String value) {
      StringBuilder xml = new StringBuilder();
      xml.append("<");
      xml.append(typeName(REMOVAL_PROTECTION_CODE));
      xml.append(timestampAttr());
      xml.append(valueAttr(value));
      xml.append(">");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * The close tag defined by the code. The code type is obtained from the
    * short code: most significant <b>byte</b> of the value of
    * <code>code</code> determines the type of the event.
    * <p>
    * This method is used for the tags opened by {@link #openTag(short)} and
    * {@link #valueTag(short, String)} call.
    * </p>
    * 
    * @param code
    *           the type code of the entry. The most significant <b>byte</b> of
    *           the <code>code</code> determines the type of the event, while
    *           the least significant <b>nibble</b> of the <code>code</code>
    *           determine the subtype if appropriate.
    */
   private static String closeTag(short code) {
      StringBuilder xml = new StringBuilder();
      xml.append("</");
      xml.append(typeName(code));
      xml.append(">");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * Convert the identifier to human readable format.
    * 
    * @param identifier
    *           the two byte identifier.
    * @return the human readable name of the identified action.
    */
   private static String typeName(short identifier) {
      // Each name ends in a space so that buildResultOpen can append the attributes directly. The
      // same space reaches the close tags, giving "</payment >", which XML allows before the
      // closing bracket.
      switch (identifier & typeMask) {
         case 0x0200:
            return "payment ";
         case 0x0300:
            return "refund ";
         case 0x0400:
            return "reconciliation ";
         case 0x0500:
            return "diagnose ";
         case 0x0600:
            return "extended_diagnose ";
         case 0x0700:
            return "tkm_diagnose ";
         case 0x0800:
            return "emv_diagnose ";
         case 0x0900:
            return "initialisation ";
         case 0x0A00:
            return "cancelation ";
         case 0x0B00:
            return "version ";
         case 0x0C00:
            return "removal_protection ";
         case 0x0D00:
            return "settings ";
         case 0x0E00:
            return "comment ";
         case 0x0F00:
            return "turnover_totals ";
         case 0x1000:
            return "selftest ";
         case 0x1100:
            return "reservation ";
         case 0x1200:
            return "receipt_duplicate ";
         // Unlisted types become "event" in both open and close tag, so the element still matches.
         default:
            return "event ";
      }
   }

   /**
    * <code>&lt;intermediary_result&gt;</code> or <code>&lt;result&gt;</code>
    * elements depending on the content of <code>msg</code> object.
    */
   private static String resultEntries(PaymentMessage msg, FinalMessage finMsg, PayProperties config) {
      StringBuffer result = new StringBuffer("");
      // Settings entries pass null for finMsg and end here with an empty string.
      if (msg == null || finMsg == null) {
         return result.toString();
      }
      String text = msg.getRawData();
      String diffText = msg.getText();
      // A non-empty result text wins. The intermediary text is looked at only when the result text
      // is null or empty. When both are empty, no child element is written.
      if (text != null && text.length() != 0) {
         result.append(resultElement(finMsg, config));
      } else if (diffText != null && diffText.length() != 0) {
         result.append(intermediaryResult(finMsg, config));
      }
      return result.toString();
   }

   /**
    * <code>&lt;receipt&gt;</code> entries depending on the content of the
    * final message of <code>msg</code>. {@link FinalMessage#getCustomerReceipt()}
    * contains the customer receipt, {@link FinalMessage#getMerchantReceipt()}
    * is for the merchant receipt and
    * {@link FinalMessage#getAdministratorReceipt()} for the administrator
    * receipt.
    */
   private static String customerEntries(PaymentMessage msg) {
      StringBuffer result = new StringBuffer("");
      if (msg == null) {
         return result.toString();
      }
      // Receipts follow a fixed order: customer, merchant, administrator. Null or empty ones are
      // skipped.
      String customerText = msg.getSettings().getCustomerReceipt();
      if (customerText != null && customerText.length() != 0) {
         result.append(receiptTag(customerText, "customer"));
      }
      String merchantText = msg.getSettings().getMerchantReceipt();
      if (merchantText != null && merchantText.length() != 0) {
         result.append(receiptTag(merchantText, "merchant"));
      }
      String administratorText = msg.getSettings().getAdministratorReceipt();
      if (administratorText != null && administratorText.length() != 0) {
         result.append(receiptTag(administratorText, "administrator"));
      }
      return result.toString();
   }

   /**
    * <code>&lt;intermediary_result&gt;</code> element.
    */
   private static String intermediaryResult(FinalMessage msg, PayProperties config) {
      // The element is self-closing, and all of its data comes from resultBody as attributes.
      String result = "\t<intermediary_result ";
      result += resultBody(msg, config);
      result += "/>";
      result += FileUtil.LINE_SEPARATOR;
      return result;
   }

   /**
    * <code>&lt;result&gt;</code> element.
    */
   private static String resultElement(FinalMessage msg, PayProperties config) {
      String result = "\t<result ";
      result += resultBody(msg, config);
      result += "/>";
      result += FileUtil.LINE_SEPARATOR;
      return result;
   }

   /**
    * The attributes of the <code>&lt;result&gt;</code> or
    * <code>&lt;intermediary_result&gt;</code> elements.
    * 
    * @param msg
    *           the {@link FinalMessage} with the result or intermediary result.
    * @param config
    *           the computer-dependent configuration if the event depends on the
    *           PC.
    */
   private static String resultBody(FinalMessage msg, PayProperties config) {
      // An object that is both a TerminalStatusInfo and a PaymentResponse takes this first branch.
      // Any other FinalMessage gives an empty body, so the element reads "<result />".
      if (msg instanceof TerminalStatusInfo) {
         TerminalStatusInfo ssi = (TerminalStatusInfo) msg;
         StringBuilder body = new StringBuilder();
         body.append(errCodeAttr(ssi.getErrorCode()));
         String eErrorText; // extended error text
         {
            eErrorText = ssi.getErrorText();
            String eText = ssi.getExtendedErrorText();
            // A non-null extended text follows the error text. For example, "Timeout" and "no
            // host" give "Timeout. Extended: no host", and no error text with "no host" gives
            // "Extended: no host".
            eErrorText = eText == null ? eErrorText : (eErrorText == null ? "" : eErrorText + ". ") + "Extended: " + eText;
         }
         body.append(errTextAttr(eErrorText));
         body.append(terminalIdAttr(ssi.getTerminalId()));
         body.append(timestampEftAttr(ssi.getDate()));
         body.append(amountAttr(ssi.getTotalAmount()));
         // The null test must come first, because comparing the Integer with 0 unboxes it. A null
         // or zero transaction number writes only the error, terminal, timestamp and amount
         // attributes.
         if (ssi.getTraceNr() != null && ssi.getTraceNr() != 0) {
            body.append(transactionNrAttr(ssi.getTraceNr()));
            body.append(currencyAttr("EUR"));
            // Status info has no offline flag, so its transactions are always recorded as online.
            // The currency is fixed to EUR for every transaction entry.
            body.append(onlineAttr(true));
            // nightdesk appears only when a configuration was supplied.
            body.append(config == null ? "" : nightdeskAttr(Boolean.TRUE.equals(config.getNightService())));
            body.append(receiptNrAttr(ssi.getReceiptNr()));
            body.append(paykindCodeAttr(ssi.getPaymentType()));
            body.append(paykindTextAttr(ssi.getTransactionType()));
            body.append(cardtypeCodeAttr(ssi.getCardType()));
            body.append(cardtypeTextAttr(ssi.getCardName()));
            body.append(vuNummerAttr(ssi.getVuNr()));
            body.append(aidAttr(ssi.getAid()));
            body.append(expiresAttr(ssi.getExpiry() == null ? null
                  : DataConverter.monthYearFormat.format(ssi.getExpiry().getTime())));
            body.append(cardNrAttr(DataConverter.maskCardNumber(ssi.getCardNr())));
            body.append(aidParameterAttr(ssi.getAidParameter()));
         }
         return body.toString();
      } else if (msg instanceof PaymentResponse) {
         PaymentResponse pm = (PaymentResponse) msg;
         StringBuilder body = new StringBuilder();
         body.append(errClassAttr(pm.getErrorClass()));
         body.append(errCodeAttr(pm.getErrorCode()));
         body.append(errTextAttr(pm.getErrorText()));
         body.append(terminalIdAttr(pm.getTerminalId()));
         body.append(timestampEftAttr(pm.getDate()));
         body.append(amountAttr(pm.getTotalAmount()));
         // This follows the status-info rule: attributes after the amount appear only for a
         // non-null, non-zero transaction number.
         if (pm.getTraceNr() != null && pm.getTraceNr() != 0) {
            body.append(transactionNrAttr(pm.getTraceNr()));
            body.append(currencyAttr("EUR"));
            // online is the response's online flag.
            body.append(onlineAttr(pm.isOnline()));
            body.append(config == null ? "" : nightdeskAttr(Boolean.TRUE.equals(config.getNightService())));
            body.append(receiptNrAttr(pm.getReceiptNr()));
            body.append(paykindCodeAttr(pm.getPaymentType()));
            body.append(paykindTextAttr(pm.getTransactionType()));
            body.append(cardtypeCodeAttr(pm.getCardType()));
            body.append(cardtypeTextAttr(pm.getCardName()));
            body.append(vuNummerAttr(pm.getVuNr()));
            body.append(aidAttr(pm.getAid()));
            // A null expiry date leaves out the expires attribute. Otherwise
            // DataConverter.monthYearFormat decides the text.
            body.append(expiresAttr(pm.getExpiry() == null ? null
                  : DataConverter.monthYearFormat.format(pm.getExpiry().getTime())));
            body.append(cardNrAttr(DataConverter.maskCardNumber(pm.getCardNr())));
            body.append(clearingCodeAttr(pm.getClearingCode()));
            // The PAN is masked in the same way as the card number. aid_parameter, emv_aid and
            // emv_daten are written without masking, only escaped.
            body.append(panAttr(DataConverter.maskCardNumber(pm.getPan())));
            body.append(aidParameterAttr(pm.getAidParameter()));
            body.append(approvalNrAttr(pm.getGenehmigungsNr()));
            body.append(emvAidAttr(pm.getEmvAid()));
            body.append(emvDatenAttr(pm.getEmvData()));
         }
         return body.toString();
      }
      return "";
   }

   /**
    * Common attributes part of the <code>&lt;result&gt;</code> or
    * <code>&lt;intermediary_result&gt;</code> elements.
    * 
    * @param ssi
    *           the {@link TerminalStatusInfo} with the status info.
    * @param config
    *           the computer-dependent configuration if the event depends on the
    *           PC.
    */
   private static String buildTransactionBody(TerminalStatusInfo ssi, PayProperties config) {
      StringBuilder body = new StringBuilder();
      body.append(errCodeAttr(ssi.getErrorCode()));
      String eErrorText; // extended error text
      {
         eErrorText = ssi.getErrorText();
         String eText = ssi.getExtendedErrorText();
         eErrorText += eText == null ? "" : ". Extended: " + eText;
      }
      body.append(errTextAttr(eErrorText));
      body.append(terminalIdAttr(ssi.getTerminalId()));
      body.append(timestampEftAttr(ssi.getDate()));
      body.append(amountAttr(ssi.getTotalAmount()));
      if (ssi.getTraceNr() != null && ssi.getTraceNr() != 0) {
         body.append(transactionNrAttr(ssi.getTraceNr()));
         body.append(currencyAttr("EUR"));
         body.append(onlineAttr(true));
         body.append(config == null ? "" : nightdeskAttr(Boolean.TRUE.equals(config.getNightService())));
         body.append(receiptNrAttr(ssi.getReceiptNr()));
         body.append(paykindCodeAttr(ssi.getPaymentType()));
         body.append(paykindTextAttr(ssi.getTransactionType()));
         body.append(cardtypeCodeAttr(ssi.getCardType()));
         body.append(cardtypeTextAttr(ssi.getCardName()));
         body.append(vuNummerAttr(ssi.getVuNr()));
         body.append(aidAttr(ssi.getAid()));
         body.append(expiresAttr(ssi.getExpiry() == null ? null
               : DataConverter.monthYearFormat.format(ssi.getExpiry().getTime())));
         body.append(cardNrAttr(DataConverter.maskCardNumber(ssi.getCardNr())));
         body.append(aidParameterAttr(ssi.getAidParameter()));
      }
      return body.toString();
   }

   /**
    * Common attributes part of the <code>&lt;result&gt;</code> or
    * <code>&lt;intermediary_result&gt;</code> elements.
    * 
    * @param pm
    *           the {@link PaymentResponse} with the payment response.
    * @param config
    *           the computer-dependent configuration if the event depends on the
    *           PC.
    */
   private static String buildErrorBody(PaymentResponse pm, PayProperties config) {
      StringBuilder body = new StringBuilder();
      body.append(errClassAttr(pm.getErrorClass()));
      body.append(errCodeAttr(pm.getErrorCode()));
      body.append(errTextAttr(pm.getErrorText()));
      body.append(terminalIdAttr(pm.getTerminalId()));
      body.append(timestampEftAttr(pm.getDate()));
      body.append(amountAttr(pm.getTotalAmount()));
      if (pm.getTraceNr() != null && pm.getTraceNr() != 0) {
         body.append(transactionNrAttr(pm.getTraceNr()));
         body.append(currencyAttr("EUR"));
         body.append(onlineAttr(pm.isOnline()));
         body.append(config == null ? "" : nightdeskAttr(Boolean.TRUE.equals(config.getNightService())));
         body.append(receiptNrAttr(pm.getReceiptNr()));
         body.append(paykindCodeAttr(pm.getPaymentType()));
         body.append(paykindTextAttr(pm.getTransactionType()));
         body.append(cardtypeCodeAttr(pm.getCardType()));
         body.append(cardtypeTextAttr(pm.getCardName()));
         body.append(vuNummerAttr(pm.getVuNr()));
         body.append(aidAttr(pm.getAid()));
         body.append(expiresAttr(pm.getExpiry() == null ? null
               : DataConverter.monthYearFormat.format(pm.getExpiry().getTime())));
         body.append(cardNrAttr(DataConverter.maskCardNumber(pm.getCardNr())));
         body.append(clearingCodeAttr(pm.getClearingCode()));
         body.append(panAttr(DataConverter.maskCardNumber(pm.getPan())));
         body.append(aidParameterAttr(pm.getAidParameter()));
         body.append(approvalNrAttr(pm.getGenehmigungsNr()));
         body.append(emvAidAttr(pm.getEmvAid()));
         body.append(emvDatenAttr(pm.getEmvData()));
      }
      return body.toString();
   }

   /**
    * The <code>&lt;device&gt;</code> element. The attributes of the
    * <code>device</code> element includes <code>name</code> and
    * <code>version</code> attributes.
    * 
    * @param code
    *           the type code of the entry. The most significant <b>byte</b> of
    *           the <code>code</code> determines the type of the event, while
    *           the least significant <b>nibble</b> of the <code>code</code>
    *           determine the subtype if appropriate.
    * @param version
    *           the version/id of the device.
    */
   private static String deviceTag(short code, String version) {
      String result = "\t<device ";
      result += deviceNameAttr(code);
      result += versionAttr(version);
      result += "/>";
      result += FileUtil.LINE_SEPARATOR;
      return result;
   }

   /**
    * The <code>&lt;device&gt;</code> element. The attributes of the
    * <code>device</code> element includes <code>name</code> and
    * <code>version</code> attributes.
    * 
    * @param name
    *           the name of the device.
    * @param version
    *           the version/id of the device.
    */
   private static String deviceTagNamed(String name, String version) {
      String result = "\t<device ";
      result += nameAttr(name);
      result += versionAttr(version);
      result += "/>";
      result += FileUtil.LINE_SEPARATOR;
      return result;
   }

   /**
    * The <code>&lt;comment&gt;</code> open tag. The open tag is extended with
    * attributes <code>timestamp</code> and <code>name</code>. Once the text
    * elements are processed, the opened tag can be closed using
    * {@link #commentCloseTag()}.
    * 
    * @param code
    *           the type code of the entry. The most significant <b>byte</b> of
    *           the <code>code</code> determines the type of the event, while
    *           the least significant <b>nibble</b> of the <code>code</code>
    *           determine the subtype if appropriate.
    */
   private static String commentOpenTag(short code) {
      StringBuilder xml = new StringBuilder();
      xml.append("<");
      xml.append("comment ");
      xml.append(timestampAttr());
      xml.append(deviceNameAttr(code));
      xml.append(">");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * The <code>&lt;/comment&gt;</code> close tag.
    */
   private static String commentCloseTag() {
      StringBuilder xml = new StringBuilder();
      xml.append("</");
      xml.append("comment");
      xml.append(">");
      xml.append(FileUtil.LINE_SEPARATOR);
      return xml.toString();
   }

   /**
    * The <code>&lt;receipt&gt;&lt;/receipt&gt;</code> element.
    * 
    * @param text
    *           the text of the element.
    * @param recipient
    *           the recipient attribute of element.
    */
   private static String receiptTag(String text, String recipient) {
      // Part of the surrounding layout falls inside the CDATA section. A reader sees a line
      // separator, the text, another line separator and two tabs as the element's character data.
      String result = recipientAttr(recipient);
      String body = "\t<receipt " + result + ">";
      body += FileUtil.LINE_SEPARATOR;
      body += "\t\t<![CDATA[";
      body += FileUtil.LINE_SEPARATOR;
      body += text;
      body += FileUtil.LINE_SEPARATOR;
      body += "\t\t]]>";
      body += FileUtil.LINE_SEPARATOR;
      body += "\t</receipt>";
      body += FileUtil.LINE_SEPARATOR;
      return body;
   }

   /**
    * The <code>&lt;text&gt;</code> element.
    * 
    * @param text
    *           the text child element of <code>&lt;text&gt;</code>.
    */
   private static String textTag(String text) {
      String body = "\t<text>";
      body += FileUtil.LINE_SEPARATOR;
      body += "\t\t<![CDATA[";
      body += FileUtil.LINE_SEPARATOR;
      // A null text is written as the word "null" by string concatenation. As with receipts, the
      // CDATA content is wrapped in a line separator before and a line separator plus two tabs
      // after.
      body += text;
      body += FileUtil.LINE_SEPARATOR;
      body += "\t\t]]>";
      body += FileUtil.LINE_SEPARATOR;
      body += "\t</text>";
      body += FileUtil.LINE_SEPARATOR;
      return body;
   }

   /**
    * The <code>timestamp</code> attribute for a common used tags:
    * <code>merchantjournal</code>, <code>comment</code>,
    * <code>payment</code>, <code>refund</code> and others. The value of the
    * attribute is the current time stamp.
    */
   private static String timestampAttr() {
      // Each call reads the clock again. Header and entries carry the time they were built; the
      // terminal's own time goes into timestamp_eft.
      String current = DataConverter.isoDateTimeFormat.format(new Date());
      return attribute("timestamp", current);
   }

   /**
    * The <code>name</code> attribute for the comment tags. The attribute
    * value is one of the listed strings:
    * <ul>
    * <li>"Payment",</li>
    * <li>"Refund",</li>
    * <li>"Reconciliation",</li>
    * <li>"Normal Diagnose",</li>
    * <li>"Extended Diagnose",</li>
    * <li>"TKM Diagnose",</li>
    * <li>"EMV Diagnose",</li>
    * <li>"Initialisation",</li>
    * <li>"Cancelation",</li>
    * <li>"Version",</li>
    * <li>"Removal Protection"</li>
    * <li>"Settings",</li>
    * <li>"Comment",</li>
    * <li>"Turnover Totals",</li>
    * <li>"Selftest",</li>
    * <li>"Reservation",</li>
    * <li>"Receipt Duplicate".</li>
    * <li>"Artema Controller",</li>
    * <li>"PINPad APU7900",</li>
    * <li>"MCT Controller",</li>
    * <li>"PINPad ACT",</li>
    * <li>"EFT Compact",</li>
    * <li>"MCT 5500",</li>
    * <li>"MCT 5500tlp",</li>
    * <li>"unknown".</li>
    * </ul>
    * The single sting is selected on the basis of supplied <code>code</code> by
    * examining its most significant <code>byte</code> and the least
    * significant nibble.
    */
   private static String deviceNameAttr(short code) {
      // The type byte is tested first. The device nibble is consulted only for codes whose type
      // byte is not listed, such as 0x0000 or 0x0100.
      switch (code & typeMask) {
         case 0x0200:
            return attribute("name", "Payment");
         case 0x0300:
            return attribute("name", "Refund");
         case 0x0400:
            return attribute("name", "Reconciliation");
         case 0x0500:
            return attribute("name", "Normal Diagnose");
         case 0x0600:
            return attribute("name", "Extended Diagnose");
         case 0x0700:
            return attribute("name", "TKM Diagnose");
         case 0x0800:
            return attribute("name", "EMV Diagnose");
         case 0x0900:
            return attribute("name", "Initialisation");
         case 0x0A00:
            return attribute("name", "Cancelation");
         case 0x0B00:
            return attribute("name", "Version");
         case 0x0C00:
            return attribute("name", "Removal Protection");
         case 0x0D00:
            return attribute("name", "Settings");
         case 0x0E00:
            return attribute("name", "Comment");
         case 0x0F00:
            return attribute("name", "Turnover Totals");
         case 0x1000:
            return attribute("name", "Selftest");
         case 0x1100:
            return attribute("name", "Reservation");
         case 0x1200:
            return attribute("name", "Receipt Duplicate");
         default:
            break;
      }
      // Nibbles 0x0 and 0x8 to 0xE have no name, so an empty string leaves the attribute out.
      switch (code & 0x0F) {
         case 0x01:
            return attribute("name", "Artema Controller");
         case 0x02:
            return attribute("name", "PINPad APU7900");
         case 0x03:
            return attribute("name", "MCT Controller");
         case 0x04:
            return attribute("name", "PINPad ACT");
         case 0x05:
            return attribute("name", "EFT Compact");
         case 0x06:
            return attribute("name", "MCT 5500");
         case 0x07:
            return attribute("name", "MCT 5500tlp");
         case 0x0F:
            return attribute("name", "unknown");
      }
      return "";
   }

   /**
    * The <code>success</code> attribute. A successful {@link PaymentMessage}
    * invocation will ensure true return value of
    * {@link PaymentMessage#isComplete()} method.
    * 
    * @param msg
    *           the {@link PaymentMessage} with the success indicator.
    * @return the success attribute.
    * @see #boolAttribute(java.lang.String, boolean)
    */
   private static String successAttr(PaymentMessage msg) {
      return boolAttribute("success", msg.isComplete());
   }

   /**
    * The <code>name</code> attribute. This method returns an empty string if
    * the provided <code>name</code> is empty or <code>null</code>.
    * 
    * @param name
    *           the value of the <code>name</code> attribute.
    * @return the <code>name</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    */
   private static String nameAttr(String name) {
      if (name == null) {
         return "";
      } else {
         return attribute("name", name);
      }
   }

   /**
    * The <code>amount</code> attribute. This method returns an empty string if
    * the provided <code>amount</code> is <code>null</code>.
    * 
    * @param amount
    *           the <code>amount</code> attribute.
    * @return the <code>amount</code> attribute.
    * @see #longAttribute(java.lang.String, long)
    * @see PaymentResponse#getAmount()
    */
   private static String amountAttr(Long amount) {
      if (amount == null) {
         return "";
      } else {
         // The amount is written as a bare integer, with no decimal point or grouping.
         return longAttribute("amount", amount);
      }
   }

   /**
    * the <code>nightdesk</code> attribute.
    * 
    * @param nightdesk
    *           the setting's value.
    * @return the attribute text with <code>nightdesk="false"</code> or
    *         <code>nightdesk="true"</code> depending on the provided
    *         <code>nightdesk</code> value.
    */
   private static String nightdeskAttr(boolean nightdesk) {
      return boolAttribute("nightdesk", nightdesk);
   }

   /**
    * The <code>online</code> attribute.
    * 
    * @param online
    *           the boolean value.
    * @return the <code>online</code> attribute.
    */
   private static String onlineAttr(boolean online) {
      return boolAttribute("online", online);
   }

   /**
    * The <code>terminal_id</code> attribute. This method returns an empty
    * string if the provided <code>terminalId</code> is <code>null</code>.
    * 
    * @param terminalId
    *           the <code>terminalId</code> attribute.
    * @return the <code>terminal_id</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    */
   private static String terminalIdAttr(String terminalId) {
      if (terminalId == null) {
         return "";
      } else {
         return attribute("terminal_id", terminalId);
      }
   }

   /**
    * The <code>transaction_nr</code> attribute. This method returns an empty
    * string if the provided <code>transactionNr</code> is <code>null</code>.
    * 
    * @param transactionNr
    *           the <code>transactionNr</code> attribute.
    * @return the <code>transaction_nr</code> attribute.
    * @see PaymentResponse#getTransactionNr()
    * @see #intAttribute(java.lang.String, int)
    */
   private static String transactionNrAttr(Integer transactionNr) {
      if (transactionNr == null) {
         return "";
      } else {
         return intAttribute("transaction_nr", transactionNr);
      }
   }

   /**
    * The <code>timestamp_eft</code> attribute. This method returns an empty
    * string if the provided <code>timestamp</code> is <code>null</code>.
    * 
    * @param timestamp
    *           the date of the eft run.
    * @return the <code>timestamp_eft</code> attribute.
    * @see PaymentResponse#getTimestampEft()
    * @see #attribute(java.lang.String, java.lang.String)
    */
   private static String timestampEftAttr(Date timestamp) {
      if (timestamp == null) {
         return "";
      } else {
         String current = DataConverter.isoDateTimeFormat.format(timestamp);
         return attribute("timestamp_eft", current);
      }
   }

   /**
    * The <code>err_class</code> attribute. Hex values that specify error
    * class in the format <code>"0xXX"</code>.
    * 
    * @param errClass
    *           the error class.
    * @return the <code>err_class</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getErrorClass()
    */
   private static String errClassAttr(Integer errClass) {
      // A response built without a terminal message has no class and gets no attribute.
      if (errClass == null) {
         return "";
      }
      // The class is padded to at least two hex digits, so 10 gives err_class="0x0A".
      String errClassHex = toPaddedHex(errClass.intValue(), 2);
      return attribute("err_class", "0x" + errClassHex);
   }

   /**
    * The <code>err_code</code> attribute. This method returns an empty string
    * if the provided <code>errCode</code> is <code>null</code>.
    * 
    * @param errCode
    *           the error code or <code>null</code>.
    * @return the <code>err_code</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getErrorCode()
    */
   private static String errCodeAttr(Integer errCode) {
      if (errCode == null) {
         return "";
      } else {
         // Codes are padded to at least four hex digits, so 0x1A gives err_code="0x001A".
         String ec = toPaddedHex(errCode.intValue(), 4);
         return attribute("err_code", "0x" + ec);
      }
   }

   /**
    * The <code>err_text</code> attribute. This method returns an empty string
    * if the provided <code>errText</code> is <code>null</code>.
    * 
    * @param errText
    *           the error text.
    * @return the attribute template.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getErrorText()
    */
   private static String errTextAttr(String errText) {
      if (errText == null) {
         return "";
      } else {
         return attribute("err_text", errText);
      }
   }

   /**
    * The <code>currency</code> attribute.
    * 
    * @param currency
    *           the currency constant.
    * @return the attribute like <code>currency="EUR"</code>.
    * @see #attribute(java.lang.String, java.lang.String)
    */
   private static String currencyAttr(String currency) {
      return attribute("currency", currency);
   }

   /**
    * The <code>receipt_nr</code> attribute. This method returns an empty
    * string if the provided <code>receiptNr</code> is <code>null</code>.
    * 
    * @param receiptNr
    *           the receipt number.
    * @return the <code>receipt_nr</code> attribute.
    * @see PaymentResponse#getReceiptNr()
    * @see #intAttribute(java.lang.String, int)
    */
   private static String receiptNrAttr(Integer receiptNr) {
      if (receiptNr == null) {
         return "";
      } else {
         return intAttribute("receipt_nr", receiptNr);
      }
   }

   /**
    * The <code>paykind_code</code> attribute. This method returns an empty
    * string if the provided <code>paykindCode</code> is <code>null</code>.
    * 
    * @param paykindCode
    *           the paykind code or <code>null</code>.
    * @return the <code>paykind_code</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getPaykindCode()
    */
   private static String paykindCodeAttr(Integer paykindCode) {
      if (paykindCode == null) {
         return "";
      } else {
         // No padding here, unlike the error attributes: 5 gives "0x5" and 0x1F gives "0x1F".
         String paykind = Integer.toHexString(paykindCode.intValue()).toUpperCase();
         return attribute("paykind_code", "0x" + paykind);
      }
   }

   /**
    * The <code>paykind_text</code> attribute. This method returns an empty
    * string if the provided <code>paykindText</code> is <code>null</code>.
    * 
    * @param paykindText
    *           the paykind text or <code>null</code>.
    * @return the <code>paykind_text</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getPaykindText()
    */
   private static String paykindTextAttr(String paykindText) {
      if (paykindText == null) {
         return "";
      } else {
         return attribute("paykind_text", paykindText);
      }
   }

   /**
    * The <code>cardtype_code</code> attribute. This method returns an empty
    * string if the provided <code>cardtypeCode</code> is <code>null</code>.
    * 
    * @param cardtypeCode
    *           the hex code of the card type.
    * @return the <code>cardtype_code</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getCardtypeCode()
    */
   private static String cardtypeCodeAttr(Integer cardtypeCode) {
      if (cardtypeCode == null) {
         return "";
      } else {
         // Unpadded as well, so 12 gives "0xC".
         String ct = Integer.toHexString(cardtypeCode.intValue()).toUpperCase();
         return attribute("cardtype_code", "0x" + ct);
      }
   }

   /**
    * The <code>cardtype_text</code> attribute. This method returns an empty
    * string if the provided <code>cardtypeText</code> is <code>null</code>.
    * 
    * @param cardtypeText
    *           the text of the cardtype.
    * @return the <code>cardtype_text</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getCardtypeText()
    */
   private static String cardtypeTextAttr(String cardtypeText) {
      if (cardtypeText == null) {
         return "";
      } else {
         return attribute("cardtype_text", cardtypeText);
      }
   }

   /**
    * The <code>vu_nummer</code> attribute. This method returns an empty string
    * if the provided <code>vuNummer</code> is <code>null</code>.
    * 
    * @param vuNummer
    *           the <code>vuNummer</code> or <code>null</code>.
    * @return the <code>vu_nummer</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getVuNummer()
    */
   private static String vuNummerAttr(String vuNummer) {
      if (vuNummer == null) {
         return "";
      } else {
         return attribute("vu_nummer", vuNummer);
      }
   }

   /**
    * The <code>aid</code> attribute. This method returns an empty string if
    * the provided <code>aid</code> is <code>null</code>.
    * 
    * @param aid
    *           the <code>aid</code> or <code>null</code>.
    * @return the <code>aid</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getAid()
    */
   private static String aidAttr(String aid) {
      if (aid == null) {
         return "";
      } else {
         return attribute("aid", aid);
      }
   }

   /**
    * The <code>expires</code> attribute. This method returns an empty string
    * if the provided <code>expires</code> is <code>null</code>.
    * 
    * @param expires
    *           the expire date string of the card or <code>null</code>.
    * @return the <code>expires</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getExpiryDate()
    */
   private static String expiresAttr(String expires) {
      if (expires == null) {
         return "";
      } else {
         return attribute("expires", expires);
      }
   }

   /**
    * The <code>card_nr</code> attribute. This method returns an empty string
    * if the provided <code>cardNr</code> is <code>null</code>.
    * 
    * @param cardNr
    *           the <code>cardNr</code> or <code>null</code>.
    * @return the <code>card_nr</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getCardNr()
    */
   private static String cardNrAttr(String cardNr) {
      if (cardNr == null) {
         return "";
      } else {
         return attribute("card_nr", cardNr);
      }
   }

   /**
    * The <code>clearing_code</code> attribute. This method returns an empty
    * string if the provided <code>clearingCode</code> is <code>null</code>.
    * 
    * @param clearingCode
    *           the clearing code or <code>null</code>.
    * @return the <code>clearing_code</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getClearingCode()
    */
   private static String clearingCodeAttr(String clearingCode) {
      if (clearingCode == null) {
         return "";
      } else {
         return attribute("clearing_code", clearingCode);
      }
   }

   /**
    * The <code>pan</code> attribute. This method returns an empty string if
    * the provided <code>pan</code> is <code>null</code>.
    * 
    * @param pan
    *           the primary account number.
    * @return the <code>pan</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getPan()
    */
   private static String panAttr(String pan) {
      if (pan == null) {
         return "";
      } else {
         return attribute("pan", pan);
      }
   }

   /**
    * The <code>aid_parameter</code> attribute. This method returns an empty
    * string if the provided <code>aidParameter</code> is <code>null</code>.
    * Note that this method does not mask the card numbers.
    * 
    * @param aidParameter
    *           the aid parameter.
    * @return the <code>aid_parameter</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getAidParameter()
    */
   private static String aidParameterAttr(String aidParameter) {
      if (aidParameter == null) {
         return "";
      } else {
         return attribute("aid_parameter", aidParameter);
      }
   }

   /**
    * The <code>approval_nr</code> attribute. This method returns an empty
    * string if the provided <code>approvalNr</code> is <code>null</code>.
    * 
    * @param approvalNr
    *           the approval number or <code>null</code>.
    * @return the <code>approval_nr</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getApprovalNr()
    */
   private static String approvalNrAttr(String approvalNr) {
      if (approvalNr == null) {
         return "";
      } else {
         return attribute("approval_nr", approvalNr);
      }
   }

   /**
    * The <code>emv_aid</code> attribute. This method returns an empty string
    * if the provided <code>emvAid</code> is <code>null</code>.
    * 
    * @param emvAid
    *           the emv aid.
    * @return the <code>emv_aid</code> attribute.
    * @see #attribute(java.lang.String, java.lang.String)
    * @see PaymentResponse#getEmvAid()
    */
   private static String emvAidAttr(String emvAid) {
      if (emvAid == null) {
         return "";
      } else {
         return attribute("emv_aid", emvAid);
      }
   }

   /**
    * The <code>emv_daten</code> attribute. This method returns an empty string
    * if the provided <code>emvDaten</code> is <code>null</code>.
    * 
    * @param emvDaten
    *           the emv data.
    * @return the <code>emv_daten</code> attribute.
    * @see PaymentResponse#getEmvData()
    */
   private static String emvDatenAttr(String emvDaten) {
      if (emvDaten == null) {
         return "";
      } else {
         return attribute("emv_daten", emvDaten);
      }
   }

   /**
    * The <code>version</code> attribute. This method returns an empty string
    * if the provided <code>version</code> is <code>null</code>.
    */
   private static String versionAttr(String version) {
      if (version == null) {
         return "";
      } else {
         return attribute("version", version);
      }
   }

   /**
    * The <code>value</code> attribute. This method returns an empty string if
    * the provided <code>value</code> is <code>null</code>.
    */
   private static String valueAttr(String value) {
      if (value == null) {
         return "";
      } else {
         return attribute("value", value);
      }
   }

   /**
    * The <code>recipient</code> attribute. This method returns an empty string
    * if the provided <code>recipient</code> is <code>null</code>.
    */
   private static String recipientAttr(String recipient) {
      if (recipient == null) {
         return "";
      } else {
         return attribute("recipient", recipient);
      }
   }

   /**
    * Return the attribute template for the given name and value. Expands to
    * <code>(name)="(value)" </code>.
    * <p>
    * This call returns an empty string if the provided <code>value</code> is
    * null or empty string. The value is escaped with
    * {@link #escapeXml(java.lang.String)}.
    * </p>
    * 
    * @param name
    *           the name of the attribute.
    * @param value
    *           the value of the attribute.
    * @return the attribute template or empty string.
    */
   private static String attribute(String name, String value) {
      // Null and empty values drop the whole attribute, name included. Each attribute ends in a
      // space, so callers concatenate them and finish with ">" or "/>". For example, an error code
      // of 26 gives err_code="0x001A" followed by a space.
      if (value == null || value.length() == 0) {
         return "";
      }
      return name + "=\"" + escapeXml(value) + "\" ";
   }

   /**
    * Attribute shortcut for integer attributes. Each integer attribute is
    * internally represented by the <code>int</code> type.
    * 
    * @param name
    *           the name of the attribute.
    * @param value
    *           the value of the attribute.
    * @return the attribute template or empty string.
    */
   private static String intAttribute(String name, int value) {
      // Zero is written as "0". Only a null, filtered by the calling methods, leaves the attribute
      // out.
      return attribute(name, Integer.toString(value));
   }

   /**
    * Attribute shortcut for a long value. Each long attribute is internally
    * represented by the <code>long</code> type.
    * 
    * @param name
    *           the name of the attribute.
    * @param value
    *           the value of the attribute.
    * @return the attribute template or empty string.
    */
   private static String longAttribute(String name, long value) {
      return attribute(name, Long.toString(value));
   }

   /**
    * Attribute shortcut for a boolean value. Return the attribute of the
    * form <code>name="true"</code> or <code>name="false"</code> depending on
    * the provided value.
    * 
    * @param name
    *           the name of the attribute.
    * @param value
    *           the value of the attribute.
    * @return the attribute template or empty string.
    */
   private static String boolAttribute(String name, boolean value) {
      // The value is never empty, so boolean attributes are always written, "false" included.
      return attribute(name, value ? "true" : "false");
   }

   /**
    * Return the text with the characters <code>&lt; &gt; &quot; &#39; &amp;
    * ! ?</code> replaced by numeric character references. All characters with
    * codes less than <code>32</code> or higher than <code>126</code> are also
    * replaced by their numeric character reference. If the conversion fails,
    * the original text is returned.
    * 
    * @param text
    *           the text to be encoded.
    * @return the encoded text.
    */
   private static String escapeXml(String text) {
      // The only caller is attribute(), which filters null first, so text is never null here. The
      // capacity is only a starting size; the buffer grows as needed.
      StringBuffer encoded = new StringBuffer(text.length() * 5);
      try {
         for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // Control characters and every character above 0x7E become decimal references. This
            // keeps attribute values pure ASCII and on a single line. A newline becomes "&#10;"
            // and 'é' becomes "&#233;".
            if (ch < 0x20 || ch > 0x7E) {
               encoded.append("&#" + Integer.toString(ch) + ";");
               continue;
            }
            // The five markup characters are also written as numeric references, and so are '!'
            // and '?'. Anyone comparing raw journal text must expect "&#33;" and "&#63;" in place
            // of those two.
            if (ch == '<') {
               encoded.append("&#60;");
            } else if (ch == '>') {
               encoded.append("&#62;");
            } else if (ch == '"') {
               encoded.append("&#34;");
            } else if (ch == '\'') {
               encoded.append("&#39;");
            } else if (ch == '&') {
               encoded.append("&#38;");
            } else if (ch == '!') {
               encoded.append("&#33;");
            } else if (ch == '?') {
               encoded.append("&#63;");
            } else {
               encoded.append(ch);
            }
         }
         return encoded.toString();
      } catch (Throwable th) {
         return text;
      }
   }

   /**
    * Convert the integer value to the upper case hex value. If the resulting
    * number of digits is smaller than the provided <code>digits</code>,
    * additional zeros up to the <code>digits</code> are inserted at the
    * beginning of the string.
    * 
    * @param value
    *           the value to be converted to the hex.
    * @param digits
    *           the minimal number of the hex digits.
    * @return the hex representation of the value with at least
    *         <code>digits</code> digits.
    */
   private static String toPaddedHex(int value, int digits) {
      // Padding only lengthens the result. For example, 5 with two digits gives "05", and 0x12345
      // with four digits stays "12345". A negative value always gives eight digits: -1 gives
      // "FFFFFFFF".
      StringBuffer hex = new StringBuffer(Integer.toHexString(value).toUpperCase());
      while (hex.length() < digits) {
         hex.insert(0, "0");
      }
      return hex.toString();
   }

   /**
    * Mask the number with <code>X</code> characters. Numbers with up to ten
    * characters are masked completely; in longer numbers the first six and the
    * last three characters are masked.
    * 
    * @param number
    *           the number to be masked.
    * @return the masked number with the length of the <code>number</code>, or
    *         <code>null</code> if <code>number</code> is <code>null</code>.
    */
   private static String maskNumber(final String number) {
      if (number == null) {
         return null;
      }
      final int len = number.length();
      switch (len) {
         case 0:
            return "";
         case 1:
            return "X";
         case 2:
            return "XX";
         case 3:
            return "XXX";
         case 4:
            return "XXXX";
         case 5:
            return "XXXXX";
         case 6:
            return "XXXXXX";
         case 7:
            return "XXXXXXX";
         case 8:
            return "XXXXXXXX";
         case 9:
            return "XXXXXXXXX";
         case 10:
            return "XXXXXXXXXX";
         default:
            final char[] mask = new char[len];
            for (int i = 0; i < len; i++) {
               if (i < 6 || i > len - 4) {
                  mask[i] = 'X';
               } else {
                  mask[i] = number.charAt(i);
               }
            }
            return new String(mask);
      }
   }

   /**
    * Indicate difference of device cached value to the provided
    * <code>current</code> value. The method ensures, only unique entries are
    * present in the log file. This is accomplished by printing the device
    * entry only when the provided <code>current</code> value for the
    * <code>device</code> <code>id</code> is different from previously
    * remembered value. Additionally the device entry is repeated periodically,
    * even if the value does not change. When the device value (version of the
    * device) is changed, it will be remembered.
    * 
    * @param id
    *           the id of the device.
    * @param current
    *           the current state of the device. Can be number of version or
    *           <code>null</code> when value is not known.
    * @return <code>true</code> if the device entry has to be written.
    */
   private static boolean isDeviceChanged(short id, String current) {
      boolean changed = false;
      // Short keys compare by value, so a fresh box on each call still finds the stored entry.
      Short deviceId = new Short(id);
      // Keys are the full short code, not just the device nibble. So 0x0001 and 0x0B01 keep
      // separate entries and separate counters. The map is static and shared by every caller of
      // the class.
      DeviceCacheEntry entry = (DeviceCacheEntry) deviceCache.get(deviceId);
      if (entry == null) {
         // The new entry is seeded with the current value. Its first report therefore comes from
         // the counter, never from a value difference.
         entry = new DeviceCacheEntry(current);
         deviceCache.put(deviceId, entry);
      }
      // Counting happens before the value comparison, and any reported change resets the counter.
      // After a reset to 0, calls one to twenty-five give counts 1 to 25 and return false while
      // the value is unchanged. The twenty-sixth call gives 26 and returns true. An unchanged
      // device is therefore written on every 26th call.
      entry.repeatCount++;
      // This limit must stay equal to the starting count in DeviceCacheEntry. If that starting
      // count were lower, a newly seen device with an unchanged value would not be written on its
      // first call.
      if (entry.repeatCount > 25) {
         changed = true;
      } else if (entry.lastValue == null ? current != null : !entry.lastValue.equalsIgnoreCase(current)) {
         changed = true;
      }
      // Only a reported change stores the new value. The next comparison is therefore against the
      // value last written, not the one last passed in.
      if (changed) {
         entry.repeatCount = 0;
         entry.lastValue = current;
      }
      return changed;
   }

}
