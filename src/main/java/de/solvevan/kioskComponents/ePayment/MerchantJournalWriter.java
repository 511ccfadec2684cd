/*
 * Appends text entries to a merchant journal file named by the device configuration, and starts a
 * new journal whenever the file was last modified on a different day of the year than today. The
 * day check closes the old journal with a footer, renames it with a date suffix, gzips it and
 * deletes the uncompressed copies, then a fresh journal gets a header before the entry. Each write
 * goes either through an encryptor or straight to the file as UTF-8, depending on the
 * configuration. The class also carries static helpers that convert between chars, bytes and
 * charsets, filter printer code-page characters, and normalise line breaks.
 */
package de.solvevan.kioskComponents.ePayment;

import de.solvevan.kioskComponents.ePayment.exception.CryptingException;
import de.solvevan.kioskComponents.ePayment.exception.MerchantJournalException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;


public class MerchantJournalWriter {
   private static byte tagOne = 01;
   private static byte tagTwo = 02;
   private static byte tagThree = 03;
   private static byte tagFour = 04;
   private static byte tagFive = 05;
   private static byte tagSix = 06;
   private static byte tagSeven = 07;
   private static byte tagEight = 010;
   private static byte tagNine = 011;
   private static byte tagTen = 012;
   private static byte tagEleven = 013;
   private static byte tagTwelve = 014;
   private static byte tagThirteen = 015;
   private static byte tagFourteen = 016;

   /**
    * Charset for plain, unencrypted journal text; encrypted writes and raw byte appends do not use
    * it.
    */
   private static String journalCharset = "UTF-8";


   private DeviceConfiguration settings = null;

   /**
    * Limits the delete retries in deleteJournalFile; with the 100 ms pause per failed attempt this
    * bounds the wait to about ten seconds.
    */
   private static final int MAX_DELETE_ATTEMPTS = 100;

   private static String emptyValue = "";
   private static String emptyText = "";

   private static String latin1Name = "ISO_8859-1";
   private static String latin2Name = "ISO_8859-2";
   private static String latin3Name = "ISO_8859-3";
   private static String latin4Name = "ISO_8859-4";
   private static String latin5Name = "ISO_8859-5";
   private static String latin6Name = "ISO_8859-6";
   private static String latin7Name = "ISO_8859-7";
   private static String latin8Name = "ISO_8859-8";
   private static String latin9Name = "ISO_8859-9";
   private static String latin10Name = "ISO_8859-10";
   private static String latin11Name = "ISO_8859-11";
   private static String latin12Name = "ISO_8859-12";
   private static String latin13Name = "ISO_8859-13";
   private static String latin14Name = "ISO_8859-14";
   private static String latin15Name = "ISO_8859-15";
   private static String latin16Name = "ISO_8859-16";
   private static String utf8Name = "UTF-8";

   private static String defaultCharsetName = "ISO_8859-1";



   /**
    * The configuration supplies the journal path and the encryption flag, so writing needs an
    * instance built with this constructor.
    */
   public MerchantJournalWriter(DeviceConfiguration ds) {
      settings = ds;
   }

   /**
    * Synchronized so that two calls on the same writer cannot interleave the rotation steps and
    * the appends of the same file. An empty or null journal path turns the call into a no-op.
    * Order matters: rotation runs first, so that after it the existence check sees no file, and
    * the header is written before the entry. Example: with no journal yet, the file ends up
    * holding the header and then logEntry. When the file already exists from today, only logEntry
    * is appended.
    */
   public final synchronized void writeMerchantJournal(String logEntry) throws MerchantJournalException {
      String journalFile = settings.getMerchantJournal();
      if (journalFile == null || journalFile.length() == 0)
         return;

      if (journalExists(journalFile)) {
         // A negative value is taken as no usable timestamp, and rotation is skipped for that
         // call.
         long lastModifiedTime = FileUtil.lastModified(journalFile);
         if (lastModifiedTime >= 0L) {
            Date curDate = new Date();
            Calendar fileTime, nowTime;

            nowTime = GregorianCalendar.getInstance();
            nowTime.setTime(curDate);
            int now_day = nowTime.get(Calendar.DAY_OF_YEAR);


            fileTime = GregorianCalendar.getInstance();
            fileTime.setTime(new Date(lastModifiedTime));
            int file_day = fileTime.get(Calendar.DAY_OF_YEAR);

            Log.debug("\tMerchantJournal: fileDay=" + file_day + ", now=" + now_day);
            // a journal from an earlier day is closed, archived and removed
            if (file_day != now_day) {
               try {
                  Log.debug("\tMerchantJournal: write footer to XML file");
                  // The footer closes the old journal before it is renamed, so the archived file
                  // is complete.
                  appendJournalText(journalFile, JournalXmlBuilder.journalFooter());
                  // The suffix uses the current date, not the file's date. Example: "journal.xml"
                  // becomes "journal.xml-" plus today as yyyyMMdd plus ".log".
                  String timeExt = "-" + new SimpleDateFormat("yyyyMMdd").format(curDate);
                  String renFile = journalFile + timeExt + ".log";
                  Log.debug("\tMerchantJournal: renaming to file " + renFile);
                  if (FileUtil.renameFile(journalFile, renFile)) {
                     Log.debug("\tMerchantJournal: creating file " + renFile + "");
                     FileUtil.gzipFile(renFile);
                     FileUtil.deleteFile(renFile);
                     Log.debug("\tMerchantJournal: delete file " + journalFile);
                     deleteJournalFile(journalFile);
                  } else {
                     // Thrown inside the try, so the Throwable handler below catches it and
                     // rethrows it with this exception's text as the new message.
                     throw new MerchantJournalException(12, "Unable to rename file '" + journalFile + "" + renFile + "'");
                  }
               } catch (Throwable t) {
                  Log.warn(t);
                  throw new MerchantJournalException(12, t.toString());
               }
            }
         }
      }

      if (!journalExists(journalFile)) {
         Log.debug("\tMerchantJournal: create new journal");
         appendJournalText(journalFile, JournalXmlBuilder.journalHeader());
      }

      appendJournalText(journalFile, logEntry);
      Log.debug("MerchantJournalFile " + journalFile + " written");
      return;
   }

   /**
    * Swallows every failure, including runtime errors, so callers cannot tell whether the entry
    * reached the file.
    */
   public final void writeMerchantJournalQuietly(String logEntry) {
      try {
         writeMerchantJournal(logEntry);
      } catch (MerchantJournalException ex) {
      } catch (Throwable t) {
      }
   }

   /**
    * Performs the same day-change rotation as writeMerchantJournal for a given path, including
    * footer, rename, gzip and deletes. Any failure is logged and reported as a
    * MerchantJournalException with code 12.
    */
   private final void rotateJournalIfNewDay(String journalFile) throws MerchantJournalException {
      long lastModifiedTime = FileUtil.lastModified(journalFile);
      if (lastModifiedTime >= 0L) {
         Date curDate = new Date();
         Calendar fileTime, nowTime;

         nowTime = GregorianCalendar.getInstance();
         nowTime.setTime(curDate);
         int now_day = nowTime.get(Calendar.DAY_OF_YEAR);


         fileTime = GregorianCalendar.getInstance();
         fileTime.setTime(new Date(lastModifiedTime));
         int file_day = fileTime.get(Calendar.DAY_OF_YEAR);

         Log.debug("\tMerchantJournal: fileDay=" + file_day + ", now=" + now_day);
         if (file_day != now_day) {
            try {
               Log.debug("\tMerchantJournal: write footer to XML file");
               appendJournalText(journalFile, JournalXmlBuilder.journalFooter());
               String timeExt = "-" + new SimpleDateFormat("yyyyMMdd").format(curDate);
               String renFile = journalFile + timeExt + ".log";
               Log.debug("\tMerchantJournal: renaming to file " + renFile);
               if (FileUtil.renameFile(journalFile, renFile)) {
                  Log.debug("\tMerchantJournal: creating file " + renFile + "");
                  FileUtil.gzipFile(renFile);
                  FileUtil.deleteFile(renFile);
                  Log.debug("\tMerchantJournal: delete file " + journalFile);
                  deleteJournalFile(journalFile);
               } else {
                  throw new MerchantJournalException(12, "Unable to rename file '" + journalFile + "" + renFile + "'");
               }
            } catch (Throwable t) {
               Log.warn(t);
               throw new MerchantJournalException(12, t.toString());
            }
         }
      }
   }

   /**
    * Every failure, including encryption errors, is reported as a MerchantJournalException with
    * code 12 and the cause's text.
    */
   private void appendJournalText(String journalFile, String logEntry) throws MerchantJournalException {
      if (settings.isMerchantJournalEncrypted()) {
         try {
            // In encrypted mode the entry is handed to the encryptor together with the path, and
            // the plain writer below is skipped entirely.
            new StringCrypter().saveEncryptedText(logEntry, journalFile);
         } catch (CryptingException e) {
            throw new MerchantJournalException(12, "CryptingException occured while encrypting message for merchant journal. " + e.toString());
         } catch (Throwable t) {
            throw new MerchantJournalException(12, "Throwable occured while encrypting message for merchant journal. " + t.toString());
         }
         return;
      }

      Writer mjWriter = null;
      FileOutputStream mjOutputStream = null;
      try {
         // The true flag opens the file in append mode and creates it when it is missing, which is
         // how the header write creates a new journal.
         mjOutputStream = new FileOutputStream(journalFile, true);
         mjWriter = new BufferedWriter(new OutputStreamWriter(mjOutputStream, journalCharset));

         Log.debug("\tMerchantJournal: write to journal");
         mjWriter.write(logEntry);

      } catch (UnsupportedEncodingException e) {
         throw new MerchantJournalException(12, "UnsupportedEncodingException: " + e.toString());
      } catch (FileNotFoundException e) {
         throw new MerchantJournalException(12, "FileNotFoundException: " + e.toString());
      } catch (IOException e) {
         throw new MerchantJournalException(12, "IOException: " + e.toString());
      } catch (Throwable t) {
         throw new MerchantJournalException(12, "Throwable: " + t.toString());
      } finally {
         // Closing the BufferedWriter flushes its buffer; without this close the entry could stay
         // unwritten.
         try {
            if (mjWriter != null) {
               mjWriter.close();
            }
         } catch (IOException e) {
         }
         // Closes the stream on its own for the case where the writer was never built, for example
         // when the OutputStreamWriter constructor failed after the stream opened.
         try {
            if (mjOutputStream != null) {
               mjOutputStream.close();
            }
         } catch (IOException e) {
         }
      }
   }

   /**
    * Appends bytes data[offset] to data[offset+length-1] unchanged, with no charset conversion, or
    * hands the same range to the encryptor when encryption is on.
    */
   private void appendJournalBytes(String journalFile, byte[] data, int offset, int length) throws MerchantJournalException {
      if (settings.isMerchantJournalEncrypted()) {
         try {
            new StringCrypter().encryptToFile(data, offset, length, journalFile);
         } catch (CryptingException e) {
            throw new MerchantJournalException(12, "CryptingException occured while writing to merchant journal. " + e.toString());
         }
         return;
      }

      FileOutputStream mjOutputStream = null;
      try {
         mjOutputStream = new FileOutputStream(journalFile, true);

         Log.debug("\tMerchantJournal: write to journal");
         mjOutputStream.write(data, offset, length);

      } catch (UnsupportedEncodingException e) {
         throw new MerchantJournalException(12, "UnsupportedEncodingException: " + e.toString());
      } catch (FileNotFoundException e) {
         throw new MerchantJournalException(12, "FileNotFoundException: " + e.toString());
      } catch (IOException e) {
         throw new MerchantJournalException(12, "IOException: " + e.toString());
      } catch (Throwable t) {
         throw new MerchantJournalException(12, "Throwable: " + t.toString());
      } finally {
         try {
            if (mjOutputStream != null) {
               mjOutputStream.close();
            }
         } catch (IOException e) {
         }
      }
   }

   private static boolean journalExists(String journalFile) {
      File jTmp = new File(journalFile);

      return jTmp.exists();
   }

   /**
    * Returns 0 for a missing file, so callers cannot tell it apart from a file stamped at the
    * epoch.
    */
   private static long journalLastModified(String journalFile) {
      File jTmp = new File(journalFile);

      if (jTmp.exists()) {
         return jTmp.lastModified();
      } else {
         return 0L;
      }
   }

   /**
    * Retries the delete because it can fail while the file is still held open. It pauses 100 ms
    * after each failure and returns silently once the attempts run out.
    */
   private static void deleteJournalFile(String journalFile) {
      File jTmp = new File(journalFile);

      if (jTmp.exists()) {
         int attempt = 0;
         while (attempt < MAX_DELETE_ATTEMPTS) {
            if (jTmp.delete()) {
               break;
            }
            Log.debug("\tMerchantJournal: unable to delete file, trying it again " + Integer.toString(MAX_DELETE_ATTEMPTS - attempt + 1) + " times.");
            DataConverter.sleepMillis(100L);
            attempt++;
         }
      }
   }

   public MerchantJournalWriter() {
   }

   private static String decodeWithDefaultCharset(String str) throws CharacterCodingException {
      return decodeString(str, "");
   }

   /**
    * Each char of str is narrowed to one byte and the bytes are decoded with the named charset,
    * see decodeCharsWithCharset.
    */
   public static String decodeString(String str, String charsetName) throws CharacterCodingException {
      return decodeCharsWithCharset(str.toCharArray(), 0, str.length(), charsetName);
   }

   private static String decodeChars(char[] in, int offset, int count) throws CharacterCodingException {
      return decodeCharsWithCharset(in, offset, count, "");
   }

   public static String decodeCharsWithCharset(char[] in, int offset, int count, String charsetName) throws CharacterCodingException {
      byte[] _in;
      int length;

      // When offset plus count exceeds the array, the length falls back to the array length
      // instead of count.
      length = offset + count > in.length ? in.length : count;
      _in = new byte[length];
      for (int i = 0; i < length; i++) {
         _in[i] = (byte) in[offset + i];
      }

      return decodeBytes(_in, charsetName);
   }

   /**
    * Charset.forName throws IllegalCharsetNameException or UnsupportedCharsetException for a bad
    * or unknown name. A decoder from newDecoder reports malformed input, so bytes that are invalid
    * for the charset raise a CharacterCodingException. The decoded text then has its line breaks
    * normalised.
    */
   public static String decodeBytes(byte[] _in, String charsetName) throws CharacterCodingException {
      Charset charset = Charset.forName(charsetName);
      CharsetDecoder decoder;
      ByteBuffer bb;

      if (charset == null) {
         throw new CharacterCodingException();
      }

      decoder = charset.newDecoder();
      decoder.reset();

      bb = ByteBuffer.wrap(_in);
      CharBuffer cb = decoder.decode(bb);

      return normalizeNewlines(cb.toString());
   }

   public static String roundTripLatin1(String str) throws CharacterCodingException {
      return roundTripCharset(str, latin1Name);
   }

   /**
    * Null input gives null and empty input returns emptyValue without encoding anything.
    */
   public static String roundTripCharset(String str, String charsetName) throws CharacterCodingException {
      if (str == null) {
         return null;
      } else if (str.length() == 0) {
         return emptyValue;
      }

      byte[] ba = encodeToBytes(str, charsetName);
      char[] ca = new char[ba.length];
      for (int i = 0; i < ba.length; i++) {
         ca[i] = (char) (ba[i] & 0xFF);
      }

      return new String(ca);
   }

   public static byte[] encodeToBytes(String str, String charsetName) throws CharacterCodingException {
      if (str == null) {
         return null;
      } else if (str.length() == 0) {
         return new byte[0];
      }

      Charset charset = Charset.forName(charsetName);
      CharsetEncoder encoder;
      if (charset != null) {
         encoder = charset.newEncoder();
      } else {
         throw new CharacterCodingException();
      }

      encoder.reset();

      // Sized for the worst case of maxBytesPerChar per char. Example: "ab" under UTF-8 gets a
      // 6-byte buffer but fills only 2 bytes.
      ByteBuffer bb = ByteBuffer.allocate((int) (str.length() * encoder.maxBytesPerChar()));
      CharBuffer cb = CharBuffer.wrap(str);
      // This form of encode returns a CoderResult instead of throwing. The bytes kept are whatever
      // the encoder wrote up to the buffer position.
      encoder.encode(cb, bb, true);

      // The array length is taken from the position before rewind, which resets the position to 0
      // so that get copies from the start of the buffer.
      byte[] ba = new byte[bb.position()];
      bb.rewind();
      bb.get(ba, 0, ba.length);

      return ba;
   }

   // removes every sequence from ESC up to and including the next '$'
   public static String stripEscapeSequences(String inString) {
      // The escape sequence ends at a '$', and when no '$' follows the ESC, everything from the
      // ESC to the end is dropped. Example: "A" + ESC + "[1$B" gives "AB".
      if (inString == null)
         return null;

      StringBuffer outBuf = new StringBuffer(inString.length());

      int i = 0;
      while (i < inString.length()) {
         if (inString.charAt(i) == 27) {
            while ((i < inString.length()) && (inString.charAt(i++) != '$'))
               ;
         } else {
            outBuf.append(inString.charAt(i++));
         }
      }

      return outBuf.toString();
   }

   // maps printer code page characters (umlauts, line breaks) to their Java equivalents
   public static void appendPrintableChar(char aChar, StringBuffer buff) {
      switch (aChar & 0x0FF) {
         case 10:
         case 13:
         case 185:
            buff.append(FileUtil.LINE_SEPARATOR);
            break;
         case 129:
            buff.append('\u00FC');
            break;
         case 132:
            buff.append('\u00E4');
            break;
         case 142:
            buff.append('\u00C4');
            break;
         case 148:
            buff.append('\u00F6');
            break;
         case 153:
            buff.append('\u00D6');
            break;
         case 154:
            buff.append('\u00DC');
            break;
         case 225:
            buff.append('\u00DF');
            break;
         case 123:
            buff.append('{');
            break;
         case 124:
            buff.append('|');
            break;
         case 125:
            buff.append('}');
            break;
         case 91:
            buff.append('[');
            break;
         case 92:
            buff.append('\\');
            break;
         case 93:
            buff.append(']');
            break;
         case 126:
            buff.append('~');
            break;
         case 177:
         case 178:
         case 179:
         case 180:
         case 181:
         case 182:
         case 183:
         case 184:
         case 186:
         case 187:
         case 188:
         case 189:
         case 190:
         case 191:
         case 192:
         case 193:
         case 194:
         case 195:
         default:
            if (aChar >= 32 && aChar < 127)
               buff.append(aChar);
      }

      return;
   }

   /**
    * Joins text that was wrapped across lines. A hyphen directly before a run of CR or LF is
    * removed together with the run, so "Ab-\r\ncd" becomes "Abcd". A space before a run keeps just
    * the space, giving "ab cd". A bare run of breaks such as "ab\r\n\r\ncd" collapses into one
    * space, also giving "ab cd".
    */
   public static String normalizeLineBreaks(String text) {
      if (text == null)
         return text;
      char[] input = text.toCharArray();
      StringBuffer output = new StringBuffer(input.length);

      for (int i = 0; i < input.length; i++) {
         if (input[i] == '-')
         {
            if ((i + 1 < input.length) && (input[i + 1] == '\r' || input[i + 1] == '\n'))
            {
               while ((i + 1 < input.length) && (input[i + 1] == '\r' || input[i + 1] == '\n'))
                  i++;
            } else
               output.append('-');
         } else if (input[i] == ' ')
         {
            output.append(' ');
            if ((i + 1 < input.length) && (input[i + 1] == '\r' || input[i + 1] == '\n'))
            {
               while ((i + 1 < input.length) && (input[i + 1] == '\r' || input[i + 1] == '\n'))
                  i++;
            }
         } else if (input[i] == '\r') {
            output.append(' ');
            while ((i + 1 < input.length) && (input[i + 1] == '\r' || input[i + 1] == '\n'))
               i++;
         } else if (input[i] == '\n') {
            output.append(' ');
            while ((i + 1 < input.length) && (input[i + 1] == '\r' || input[i + 1] == '\n'))
               i++;
         } else
            output.append(input[i]);
      }


      return output.toString();
   }

   /**
    * Converts each CR followed by any number of LFs, and each LF followed by any number of CRs,
    * into one platform line separator. So "\r\n" and "\n\r" yield one separator, while "\r\r"
    * yields two. The buffer starts at double size because a separator can be two chars.
    */
   public static String normalizeNewlines(String text) {
      if (text == null)
         return text;
      char[] input = text.toCharArray();
      StringBuffer output = new StringBuffer(input.length << 1);
      
      for (int i = 0; i < input.length; i++) {
        if( input[i] == '\r' ) {
          while( i + 1 < input.length && input[i + 1] == '\n' )
            i++;
          output.append( FileUtil.LINE_SEPARATOR );
        } else if( input[i] == '\n' ) {
          while( i + 1 < input.length && input[i + 1] == '\r' )
            i++;
          output.append( FileUtil.LINE_SEPARATOR );
        } else {
          output.append( input[i] );
        }
      }
      
      return output.toString();
   }

   /**
    * Formats as braces with comma-space separators. Example: {1, 2, 3} gives "{1, 2, 3}", and an
    * empty array gives "{}".
    */
   private static String formatIntArray(int[] array) {
      StringBuffer buff = new StringBuffer();

      buff.append("{");
      for (int i = 0; i < array.length; i++) {
         if (i > 0)
            buff.append(", ");
         buff.append(array[i]);
      }
      buff.append("}");

      return buff.toString();
   }

   /**
    * Each category contributes its amount followed directly by its product code, with categories
    * separated by ", ". A null array or null element throws NullPointerException.
    */
   public static String formatCategories(ProductCategory[] catList) {
      StringBuffer buff = new StringBuffer();
      ProductCategory curCategory;

      buff.append("{");
      for (int i = 0; i < catList.length; i++) {
         curCategory = catList[i];
         if (i > 0)
            buff.append(", ");
         buff.append(curCategory.getAmount());
         buff.append("");
         buff.append(curCategory.getProductCode());
      }
      buff.append("}");

      return buff.toString();
   }

   /**
    * Builds one string through appendPrintableChar and one through decodeCharsWithCharset, then
    * prints whether each matches a string made of the platform line separator.
    */
   private static void selfTest() {

      char[] ca1 = {};
      String str = "" + FileUtil.LINE_SEPARATOR;
      StringBuffer sb = new StringBuffer();
      for (int i = 0; i < 17; i++) {
         appendPrintableChar(ca1[i], sb);
      }
      String str1 = sb.toString();
      String str2 = null;
      try {
         str2 = decodeCharsWithCharset(ca1, 0, 17, "");
      } catch (CharacterCodingException e) {
      }
      System.out.println("result and result1 are " + (str.equals(str1) ? "equal" : "not equal"));
      System.out.println("result and result2 are " + (str.equals(str2) ? "equal" : "not equal"));
      System.out.println("result1 and result2 are " + (str1.equals(str2) ? "equal" : "not equal"));
      System.out.println("result ='" + str + "'");
      System.out.println("result1='" + str + "'");
      System.out.println("result2='" + str + "'");
   }

}
