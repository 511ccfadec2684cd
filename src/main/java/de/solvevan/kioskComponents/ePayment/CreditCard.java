/*
 * Holds the track data read from a payment card and derives a card number, a bank code and an
 * account number from it. The private constructor passes a raw string to parseTracks. parseTracks
 * walks marker characters, each followed by a length written as characters 0xF0 plus a digit,
 * stores each track with its length, and keeps whatever follows the tracks as a check sum. The
 * card type is then read as two hex digits, and deriveCardNumber picks a decoding by type.
 * setTrack parses a single length-prefixed track into an instance made by the public constructor,
 * encodeTracks writes tracks 1 to 3 back in marker-and-length form, and toString renders a masked
 * summary.
 */
package de.solvevan.kioskComponents.ePayment;

import java.util.StringTokenizer;

/**
 * This class contains credit card data in the three tracks.
 *
 */
public final class CreditCard {

    // leading character in TLV file that marks a track 1
    private static final char TRACK1_MARKER = (char) 0x2D;
    // leading character in TLV file that marks a track 2
    private static final char TRACK2_MARKER = (char) 0x23;
    // leading character in TLV file that marks a track 3
    private static final char TRACK3_MARKER = (char) 0x24;
    // leading character in TLV file that marks trailing extra data
    private static final char EXTRA_MARKER = (char) 0x2E;

    // states of this class
    private static int STATE_EMPTY = 0;
    private static int STATE_TRACK1 = 1;
    private static int STATE_TRACK2 = 2;
    private static int STATE_TRACK3 = 3;

    // modes of this class
    private static int MODE_NONE = 0;
    private static int MODE_FIRST = 1;
    private static int MODE_SECOND = 2;

    // orginal values for tracks, read from the card
    private String track1 = null;
    private String track2 = null;
    private String track3 = null;
    private String extraData = null;
    private String checkSum = null;

    // recognized values for fields derived from tracks
    private String cardNumber = null;
    private String spare = null;
    private String bankCode = null;
    private String accountNumber = null;

    // length of tracks, as read from the card's tracks
    private int track1Length = 0;
    private int track2Length = 0;
    private int track3Length = 0;
    private int extraLength = 0;

    /**
     * Stays -1 for instances made by the public constructor, so deriveCardNumber takes its default
     * branch for them; the private constructor sets it to a value from 0 to 255 read from two hex
     * digits.
     */
    private int cardType = -1;

    /**
     * Creates a card with no tracks; fill it through setTrack, and each call of setTrack may set
     * the card number.
     */
    public CreditCard() {
    }

    /**
     * Parse the card tracks.
     *
     * Information is aquired from the
     * card and parsed into tracks and derived fields.
     */
    private CreditCard(String thecardType, String thecardTracks) {
        // Tracks must be parsed and the card type set before deriveCardNumber runs, since it reads
        // both; the type is the first two characters read as hex, so "0A" gives 10 and "65" gives
        // 101.
        parseTracks(thecardTracks);
        cardType = Integer.parseInt(thecardType.substring(0, 2), 16);
        deriveCardNumber();
        // Logs the toString summary, in which tracks and numbers pass through maskCardNumber.
        Log.debug(toString());
    }

    /**
     * Set a new track value.
     */
    public final void setTrack(int trackNumber, String newTrack) {
        // Only track numbers 1 to 3 with a non-null value are accepted; anything else leaves the
        // card unchanged and skips deriving the card number.
        if (trackNumber > 0 && trackNumber < 4 && newTrack != null) {
            // Scans for a position whose next three characters are all at least 0xF0; the
            // character at i is skipped as the marker, the three digits form the length k, and i
            // jumps past the k data characters so the loop's increment lands on the next marker.
            for (int i = 0; i < newTrack.length(); i++) {
                // three length digits, each stored as 0xF0 + digit
                if (newTrack.charAt(i + 1) >= '\u00F0'
                        && newTrack.charAt(i + 2) >= '\u00F0'
                        && newTrack.charAt(i + 3) >= '\u00F0') {
                    String theTrack = null;
                    i++;
                    // Worked example: digits 0xF0, 0xF3, 0xF7 give k = 0*100 + 3*10 + 7 = 37, and
                    // the track is the 37 characters that follow them.
                    int k = 100 * ((short) newTrack.charAt(i) - (char) 0xF0);
                    i++;
                    k += 10 * ((short) newTrack.charAt(i) - (char) 0xF0);
                    i++;
                    k += (short) newTrack.charAt(i) - (char) 0xF0;
                    // A zero length leaves theTrack null, so the stored track is null with length
                    // 0 and hasTrackN reports it absent.
                    if (k > 0)
                        theTrack = newTrack.substring(i + 1, i + 1 + k);
                    else
                        k = 0;
                    i += k;
                    // If the value holds several length-prefixed segments, each one overwrites the
                    // same track, so the last one found is kept.
                    if (trackNumber == 1) {
                        track1Length = k;
                        track1 = theTrack;
                    } else if (trackNumber == 2) {
                        track2Length = k;
                        track2 = theTrack;
                    } else if (trackNumber == 3) {
                        track3Length = k;
                        track3 = theTrack;
                    }
                }
            }
            // Has an effect only while cardNumber is null or empty; once a number has been
            // derived, later setTrack calls do not change it.
            deriveCardNumber();
        }
    }

    /**
     * Test, if track 1 is present.
     *
     * @return "true" if a track 1 is present, "false" otherwise.
     */
    public final boolean hasTrack1() {
        // Presence is judged by the decoded length, not by the string, so a track counts only when
        // its length prefix was above zero.
        if (track1Length > 0)
            return true;
        else
            return false;
    }

    /**
     * Test, if track 2 is present.
     *
     * @return "true" if a track 2 is present, "false" otherwise.
     */
    public final boolean hasTrack2() {
        if (track2Length > 0)
            return true;
        else
            return false;
    }

    /**
     * Test, if track 3 is present.
     *
     * @return "true" if a track 3 is present, "false" otherwise.
     */
    public final boolean hasTrack3() {
        if (track3Length > 0)
            return true;
        else
            return false;
    }

    /**
     * Test, if extra data is present.
     *
     * @return "true" if extra data is present, "false" otherwise.
     */
    private boolean hasExtraData() {
        if (extraLength > 0)
            return true;
        else
            return false;
    }

    private int getCardType() {
        return cardType;
    }

    /**
     * Writes each present track as its marker, then its length as digits from
     * DataConverter.encodeEbcdicDigits (two for tracks 1 and 2, three for track 3), then its data,
     * the form parseTracks reads back; extra data and the check sum are not written.
     */
    private String encodeTracks() {
        byte[] digitArray;
        StringBuffer allTracks = new StringBuffer();
        if (hasTrack1()) {
            digitArray = DataConverter.encodeEbcdicDigits(track1Length, 2);
            allTracks.append(TRACK1_MARKER);
            // The & 0xFF turns each byte into a char from 0 to 255, so a digit byte such as 0xF5
            // becomes the char 0xF5 rather than a sign-extended negative value.
            allTracks.append((char) (digitArray[0] & 0xFF));
            allTracks.append((char) (digitArray[1] & 0xFF));
            allTracks.append(track1);
        }
        if (hasTrack2()) {
            digitArray = DataConverter.encodeEbcdicDigits(track2Length, 2);
            allTracks.append(TRACK2_MARKER);
            allTracks.append((char) (digitArray[0] & 0xFF));
            allTracks.append((char) (digitArray[1] & 0xFF));
            allTracks.append(track2);
        }
        if (hasTrack3()) {
            digitArray = DataConverter.encodeEbcdicDigits(track3Length, 3);
            allTracks.append(TRACK3_MARKER);
            allTracks.append((char) (digitArray[0] & 0xFF));
            allTracks.append((char) (digitArray[1] & 0xFF));
            allTracks.append((char) (digitArray[2] & 0xFF));
            allTracks.append(track3);
        }
        StringBuffer someResult = new StringBuffer();
        for (int i = 0; i < allTracks.length(); i++) {
            someResult.append(Integer.toHexString(allTracks.charAt(i))).append(":");
        }

        return allTracks.toString();
    }

    private String getExtraData() {
        String someResult = DataConverter.hexEncodeEach(extraData, ":");
        return extraData;
    }

    private String getCardNumber() {
        return cardNumber;
    }

    private String getAccountNumber() {
        return accountNumber;
    }

    private String getSpare() {
        return null;
    }

    private String getBankCode() {
        return bankCode;
    }

    /**
     * Method to do the real work behind the scenes.
     *
     * Parse a String containing the track data and save the results.
     */
    private void parseTracks(String s) {
        int k;
        // Walks the string once; each marker case consumes its length digits and data and leaves i
        // on the last data character, so the loop's increment moves on to the next marker.
        for (int i = 0; i < s.length(); i++) {
            switch (s.charAt(i)) {
                case TRACK2_MARKER:
                    // Track 2 uses two length digits, so it holds at most 99 characters; example:
                    // the marker followed by 0xF1, 0xF6 gives k = 16, and the next 16 characters
                    // become track2.
                    if (s.charAt(i + 1) >= (char) 0xF0
                            && s.charAt(i + 2) >= (char) 0xF0) {
                        i += 1;
                        k = 10 * ((short) s.charAt(i) - (char) 0xF0);
                        i += 1;
                        k += (short) s.charAt(i) - (char) 0xF0;
                        // A zero length stores length 0 and no track string, so hasTrack2 stays
                        // false.
                        if (k <= 0)
                            k = 0;
                        track2Length = k;
                        if (k > 0)
                            track2 = s.substring(i + 1, i + 1 + k);
                        i += k;
                    }
                    break;

                case TRACK3_MARKER:
                    if (s.charAt(i + 1) >= (char) 0xF0
                            && s.charAt(i + 2) >= (char) 0xF0) {
                        i += 1;
                        // Track 3 and the extra data use three length digits, allowing up to 999
                        // characters; example: 0xF1, 0xF0, 0xF4 give k = 100 + 0 + 4 = 104.
                        k = 100 * ((short) s.charAt(i) - (char) 0xF0);
                        i += 1;
                        k += 10 * ((short) s.charAt(i) - (char) 0xF0);
                        i += 1;
                        k += (short) s.charAt(i) - (char) 0xF0;
                        if (k <= 0)
                            k = 0;
                        track3Length = k;
                        if (k > 0)
                            track3 = s.substring(i + 1, i + 1 + k);
                        i += k;
                    }
                    break;

                case TRACK1_MARKER:
                    if (s.charAt(i + 1) >= (char) 0xF0
                            && s.charAt(i + 2) >= (char) 0xF0) {
                        i += 1;
                        // Track 1 is read in the same way as track 2, with two length digits.
                        k = 10 * ((short) s.charAt(i) - (char) 0xF0);
                        i += 1;
                        k += (short) s.charAt(i) - (char) 0xF0;
                        if (k <= 0)
                            k = 0;
                        track1Length = k;
                        if (k > 0)
                            track1 = s.substring(i + 1, i + 1 + k);
                        i += k;
                    }
                    break;

                // Extra data is stored with its length but does not count as a track, so extra
                // data alone does not start the check sum.
                case EXTRA_MARKER:
                    if (s.charAt(i + 1) >= (char) 0xF0
                            && s.charAt(i + 2) >= (char) 0xF0
                            && s.charAt(i + 3) >= (char) 0xF0) {
                        i += 1;
                        k = 100 * ((short) s.charAt(i) - (char) 0xF0);
                        i += 1;
                        k += 10 * ((short) s.charAt(i) - (char) 0xF0);
                        i += 1;
                        k += (short) s.charAt(i) - (char) 0xF0;
                        if (k <= 0)
                            k = 0;
                        extraLength = k;
                        if (k > 0)
                            extraData = s.substring(i + 1, i + 1 + k);
                        i += k;
                    }
                    break;

                default:
                    // everything after the tracks is taken as check sum
                    if (track1Length != 0 || track2Length != 0 || track3Length != 0) {
                        checkSum = s.substring(i);
                        i = s.length();
                    }
                    break;
            }
        }
    }

    /**
     * Decide where in the tracks to find the card number.
     *
     * Decide according to the card type and find out
     * what field the actual card number is stored in.
     */
    private void deriveCardNumber() {
        String myAccountNumber = null;
        // Runs only while no card number is set, so a number found earlier is never replaced.
        if (cardNumber == null || cardNumber.length() == 0) {
            // With no track at all the card number becomes the empty string, which still lets a
            // later call run this method again.
            if (track1 == null && track2 == null && track3 == null) {
                cardNumber = "";
                return;
            }
            // The card type chooses the branch; types 2, 7 and 9 also fill the bank code and
            // account number, while the other types set only the card number.
            switch (cardType) {
                case 2:
                case 7:
                case 9:
                    if (track2 != null) {
                        // Decodes track 2 from BCD with arguments 1 and 19 and splits the digits:
                        // with a 19-character result, the bank code is characters 4 to 7, the
                        // account number characters 8 to 17, and the card number characters 2 to
                        // 17.
                        myAccountNumber = DataConverter.decodeBcdString(track2.toCharArray(), 1, 19);
                        spare = null;
                        bankCode = extractBankCode(myAccountNumber);
                        accountNumber = extractAccountNumber(myAccountNumber);
                        cardNumber = myAccountNumber.substring(2, myAccountNumber.length() - 1);
                    }
                    break;

                case 6:
                    Log.debug("   CreditCard: found Eurocard card");
                    if (track2 != null) {
                        cardNumber = DataConverter.decodeBcdString(track2.toCharArray(), 1, 19);
                    } else if (track1 != null) {
                        // Without track 2 but with track 1, the card number is set to the empty
                        // string, so a later call may derive it again.
                        cardNumber = "";
                    }
                    break;

                case 8:
                    Log.debug("   CreditCard: found Amexco card");
                    if (track2 != null) {
                        cardNumber = DataConverter.decodeBcdString(track2.toCharArray(), 1, 19);
                    } else if (track1 != null) {
                        cardNumber = "";
                    }
                    break;

                case 10:
                    Log.debug("   CreditCard: found Visa card");
                    if (track2 != null) {
                        cardNumber = DataConverter.decodeBcdString(track2.toCharArray(), 1, 19);
                    } else if (track1 != null) {
                        cardNumber = "";
                    }
                    break;

                case 16:
                case 20:
                case 28:
                case 34:
                case 144:
                case 152:
                case 156:
                case 158:
                case 220:
                case 65574:
                case 65575:
                case 65576:
                case 65577:
                case 65580:
                case 65582:
                case 65586:
                case 65587:
                case 65594:
                case 65600:
                case 65601:
                case 65602:
                    Log.debug("   CreditCard: found Tank- or Flottenkarte");
                    if (track2 != null) {
                        // These types decode track 2 with 20 as the last argument instead of 19;
                        // without track 2 the card number stays as it was.
                        cardNumber = DataConverter.decodeBcdString(track2.toCharArray(), 1, 20);
                    }
                    break;

                case 46:
                    Log.debug("   CreditCard: found Maestro card");
                    if (track2 != null) {
                        cardNumber = DataConverter.decodeBcdString(track2.toCharArray(), 1, 19);
                    }
                    break;

                // Also reached for cardType -1, the value left by the public constructor.
                default:
                    Log.debug("   CreditCard: unknown card ?????");
                    if (track2 != null) {
                        cardNumber = DataConverter.decodeBcdString(track2.toCharArray(), 1, 19);
                    } else if (track1 != null) {
                        cardNumber = "";
                    }
                    break;
            }
        }
    }

    /**
     * Extract the four characters at positions 4 to 7 of the card number.
     * <p/>
     * They are used as the short bank code.
     */
    private static String extractBankCode(String cardNo) {
        // Needs more than 10 characters; shorter or null input gives the empty string. Example:
        // "1234567890123" gives "5678".
        String someResult = ""; //$NON-NLS-1$
        if (cardNo != null)
            if (cardNo.length() > 10)
                someResult = cardNo.substring(4, 8);
        return someResult;
    }

    /**
     * Create the account number from the card number.
     * <p/>
     * The account number is everything thats left after
     * we eliminate the first eight characters as well as the
     * last one.
     */
    private static String extractAccountNumber(String cardNo) {
        // Follows the same length rule as extractBankCode; example: "1234567890123" loses its
        // first eight characters and its last one, giving "9012".
        String someResult = ""; //$NON-NLS-1$
        if (cardNo != null) {
            if (cardNo.length() > 10)
                someResult = cardNo.substring(8, cardNo.length() - 1);
        }
        return someResult;
    }

    /**
     * Drops the last character for types 2, 7 and 9 and keeps other input unchanged; null or fewer
     * than 2 characters give the empty string. Example for type 2: "12345" becomes "1234".
     */
    private static String trimTrack(String cardNo, char cardType) {
        String response;
        if (cardNo != null && cardNo.length() >= 2) {
            switch (cardType) {
                case 2:
                case 7:
                case 9:
                    response = cardNo.substring(0, cardNo.length() - 1);
                    break;
                default:
                    response = cardNo;
                    break;
            }
        } else {
            response = ""; //$NON-NLS-1$
        }
        return response;
    }

    private static String[] splitFields(String trackData, char cardType) {
        // Index 0 holds the account number, index 1 the bank code and index 2 the trimmed track
        // data.
        String[] Fields = new String[3];

        switch (cardType) {
            case 2:
            case 7:
            case 9:
                Fields[1] = extractBankCode(trackData);
                Fields[0] = extractAccountNumber(trackData);
                Fields[2] = trimTrack(trackData, cardType);
                // If either extracted part is empty, as for input of 10 characters or fewer, falls
                // back to the whole data as the account number with an empty bank code, as the
                // default branch does.
                if ((Fields[1]) == null || Fields[0] == null || Fields[1].length() == 0 || Fields[0].length() == 0) {
                    Fields[1] = ""; //$NON-NLS-1$
                    Fields[0] = trackData;
                    Fields[2] = trimTrack(trackData, cardType);
                }
                break;
            default:
                Fields[1] = ""; //$NON-NLS-1$
                Fields[0] = trackData;
                Fields[2] = trimTrack(trackData, cardType);
                break;
        }
        return Fields;
    }

    /**
     * Split input string with the delimiter String "" and return the first two fields reversed.
     *
     * @param trackData credit card data
     * @return resulting tracks
     */
    private static String[] splitByDelimiter(String trackData) {
        String[] Fields = new String[3];
        // With an empty delimiter set the tokenizer finds no delimiters, so non-empty input is one
        // token: index 1 receives the whole string and index 0 stays empty.
        StringTokenizer tokenizer = new StringTokenizer(trackData, ""); //$NON-NLS-1$
        if (tokenizer.hasMoreTokens()) {
            Fields[1] = tokenizer.nextToken();
        } else {
            Fields[1] = ""; //$NON-NLS-1$
        }
        if (tokenizer.hasMoreTokens()) {
            Fields[0] = tokenizer.nextToken();
        } else {
            Fields[0] = ""; //$NON-NLS-1$
        }
        // Index 2 is the input without its last character, or empty for input of one character or
        // fewer.
        if (trackData.length() > 1)
            Fields[2] = trackData.substring(0, trackData.length() - 1);
        else
            Fields[2] = ""; //$NON-NLS-1$
        return Fields;
    }

    @Override
    public final String toString() {
        String someResult;

        // Tracks are hex-encoded with colons before masking; the check sum and extra data are
        // shown hex-encoded without masking, and the bank code is printed as is.
        someResult = "--------------------------" + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                " Credit Card" + //$NON-NLS-1$
                FileUtil.LINE_SEPARATOR +
                "--------------------------" + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                "  type......: 0x" + //$NON-NLS-1$
                Integer.toHexString(cardType) + FileUtil.LINE_SEPARATOR +
                "  track 1...: " + //$NON-NLS-1$
                DataConverter.maskCardNumber(DataConverter.hexEncodeEach(track1, ":")) + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                "  track 2...: " +  //$NON-NLS-1$
                DataConverter.maskCardNumber(DataConverter.hexEncodeEach(track2, ":")) + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                "  track 3...: " +  //$NON-NLS-1$
                DataConverter.maskCardNumber(DataConverter.hexEncodeEach(track3, ":")) + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                "  check sum.: " +  //$NON-NLS-1$
                DataConverter.hexEncodeEach(checkSum, ":") + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                "" + DataConverter.hexEncodeEach(extraData, ":") + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                "" + DataConverter.maskCardNumber(cardNumber) + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                "" + spare + FileUtil.LINE_SEPARATOR + //$NON-NLS-1$
                "  short blz.: " + //$NON-NLS-1$
                bankCode + FileUtil.LINE_SEPARATOR +
                "  kontoNr...: " + //$NON-NLS-1$
                DataConverter.maskCardNumber(accountNumber) + FileUtil.LINE_SEPARATOR +
                "--------------------------";
        return someResult;
    }

    /**
     * Returns null for a number outside 1 to 3 or for a track whose length is zero.
     */
    public final String getTrack(int trackNr) {
        String myResult = null;

        if (trackNr == 1 && hasTrack1()) {
            myResult = track1;
        } else if (trackNr == 2 && hasTrack2()) {
            myResult = track2;
        } else if (trackNr == 3 && hasTrack3()) {
            myResult = track3;
        }
        return myResult;
    }

    /**
     * Self-Test, not for production use.
     */
    private static void selfTest() {
        // Feeds the constructors and setTrack a series of type codes and track arrays, and prints
        // the results of the static helpers.
        char[] test1 = {};
        char[] test2 = {};
        char[] test3 = {};
        char[] test4 = {};
        char[] test5 = {};
        char[] test6 = {};
        char[] test7 = {};
        char[] test8 = {};

        char[] test9 = {};

        char[] test10 = {};

        char[] test11 = {};
        char[] test12 = {};
        char[] test13 = new char[0];

        String test14c = "";
        String test14 = "";

        String test0 = "03";
        // Each assignment replaces the previous instance; the parsing and logging done in each
        // constructor call is what gets exercised.
        CreditCard myCreditCard = new CreditCard(test0, new String(test10));
        myCreditCard = new CreditCard();
        myCreditCard.setTrack(1, new String(test11));
        myCreditCard.setTrack(2, new String(test12));
        myCreditCard.setTrack(3, new String(test13));
        System.out.println(extractAccountNumber(test14));
        System.out.println(extractBankCode(test14));
        System.out.println(splitByDelimiter(test14c));
        test0 = "00";
        myCreditCard = new CreditCard(test0, new String(test1));

        test0 = "01";
        myCreditCard = new CreditCard(test0, new String(test5));

        test0 = "08";
        myCreditCard = new CreditCard(test0, new String(test7));

        test0 = "04";
        myCreditCard = new CreditCard(test0, new String(test6));

        test0 = "65";
        myCreditCard = new CreditCard(test0, new String(test8));

        test0 = "00";
        myCreditCard = new CreditCard(test0, new String(test1));

        test0 = "00";
        myCreditCard = new CreditCard(test0, new String(test2));

        test0 = "00";
        myCreditCard = new CreditCard(test0, new String(test3));

        test0 = "00";
        myCreditCard = new CreditCard(test0, new String(test4));

        test0 = "02";
        myCreditCard = new CreditCard(test0, new String(test9));
    } // selftest()

} // CreditCard
