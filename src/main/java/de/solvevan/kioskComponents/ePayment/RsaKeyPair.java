/*
 * Holds two key byte arrays with a Base64 text copy of each, and converts them to and from Base64,
 * a comma-separated hex list and an XML block that can be appended to a file. Byte and hex setters
 * re-encode the Base64 text, while Base64 setters decode it into bytes, so after any setter call
 * the two views describe the same key. Getters and setters lock on the instance.
 */
package de.solvevan.kioskComponents.ePayment;

import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;

public final class RsaKeyPair {
    /**
     * Read once from the system properties; used both as the Base64 line break and as the XML line
     * ending.
     */
    private static String LINE_SEPARATOR = System.getProperty("line.separator");
    private byte[] privateKey;
    private byte[] publicKey;
    private String privateKeyBase64 = null;
    private String publicKeyBase64 = null;
    /**
     * Defaults to the milliseconds since the epoch at creation, written in decimal.
     */
    private String keyName = Long.toString(new Date().getTime());

    public RsaKeyPair() {
    }

    public RsaKeyPair(byte[] publicKey, byte[] privateKey) {
        setPublicKey(publicKey);
        setPrivateKey(privateKey);
    }

    /**
     * The MIME decoder skips line separators, so multi-line text such as encodeBase64 output is
     * accepted.
     */
    public RsaKeyPair(String publicKeyBase64, String privateKeyBase64) throws IOException {
        setPublicKeyBase64(publicKeyBase64);
        setPrivateKeyBase64(privateKeyBase64);
    }

    public final synchronized byte[] getPrivateKey() {
        return this.privateKey;
    }

    public final synchronized void setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
        // Keeps the Base64 view in step with the bytes; an empty array gives empty text.
        this.privateKeyBase64 = encodeBase64(privateKey);
    }

    public final synchronized byte[] getPublicKey() {
        return this.publicKey;
    }

    public final synchronized void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
        this.publicKeyBase64 = encodeBase64(publicKey);
    }

    /**
     * Lines of 76 characters, each full line ended by the line separator.
     */
    private static String encodeBase64(byte[] key) {
        // A MIME encoder with 76-character lines takes 57 bytes per line (76 / 4 * 3) and puts
        // separators only between lines, not after the last.
        String text = Base64.getMimeEncoder(76, LINE_SEPARATOR.getBytes(StandardCharsets.ISO_8859_1)).encodeToString(key);
        // Adds the trailing separator when the last line is full: 114 bytes give two 76-character
        // lines, so one separator is appended; 100 bytes end in a 60-character line and get none;
        // an empty key stays empty.
        return key.length > 0 && key.length % 57 == 0 ? text + LINE_SEPARATOR : text;
    }

    public final synchronized String getPrivateKeyBase64() {
        return this.privateKeyBase64;
    }

    public final synchronized void setPrivateKeyBase64(String privateKeyBase64) throws IOException {
        // The caller's text is stored as given, not re-encoded, so its line layout can differ from
        // what a byte setter would produce; malformed input makes the decoder throw
        // IllegalArgumentException.
        this.privateKeyBase64 = privateKeyBase64;
        this.privateKey = Base64.getMimeDecoder().decode(privateKeyBase64);
    }

    public final synchronized String getPublicKeyBase64() {
        return this.publicKeyBase64;
    }

    public final synchronized void setPublicKeyBase64(String publicKeyBase64) throws IOException {
        this.publicKeyBase64 = publicKeyBase64;
        this.publicKey = Base64.getMimeDecoder().decode(publicKeyBase64);
    }

    public final synchronized String getPublicKeyHex() {
        // Returns the form built by toHex; for example bytes 0x01 and 0xab give "0x01,0xab,".
        return toHex(this.publicKey);
    }

    public final synchronized void setPublicKeyHex(String publicKeyHex) {
        // Accepts only the toHex form; the bytes then pass through setPublicKey, so the Base64
        // text is rebuilt too.
        this.setPublicKey(fromHex(publicKeyHex));
    }

    public final synchronized String getPrivateKeyHex() {
        return toHex(this.privateKey);
    }

    public final synchronized void setPrivateKeyHex(String privateKeyHex) {
        this.setPrivateKey(fromHex(privateKeyHex));
    }

    public final boolean hasPublicKey() {
        // An empty array counts as having no key, the same as null.
        return this.publicKey != null && this.publicKey.length != 0;
    }

    public final boolean hasPrivateKey() {
        return this.privateKey != null && this.privateKey.length != 0;
    }

    public final synchronized String getKeyName() {
        return this.keyName;
    }

    public final synchronized void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    /**
     * Rejects both a null and an empty name with the same message.
     */
    public final void saveToFile(String filename) throws IllegalArgumentException, IOException {
        if (filename == null || filename.length() == 0) {
            throw new IllegalArgumentException("Filename must not be null.");
        }
        // Opens in append mode, so each call adds another key element after any existing content
        // instead of replacing the file.
        FileWriter f = new FileWriter(filename, true);
        try {
            f.write(this.toXml());
        } finally {
            f.close();
        }
    }

    /**
     * Each key appears twice, as its Base64 text and as its hex list, between fixed tags with two-
     * and four-space indents; every line ends with LINE_SEPARATOR.
     */
    public final String toXml() {
        StringBuilder b = new StringBuilder();
        b.append("<key type=\"RSA\" name=\"").append(this.keyName).append("\">").append(LINE_SEPARATOR);
        b.append("  <publicKey>").append(LINE_SEPARATOR);
        b.append("    <text>").append(LINE_SEPARATOR);
        // When the stored text already ends with a separator, as encodeBase64 output does for a
        // full last line, this adds an empty line before the closing text tag.
        b.append(this.getPublicKeyBase64()).append(LINE_SEPARATOR);
        b.append("    </text>").append(LINE_SEPARATOR);
        b.append("    <binary>").append(LINE_SEPARATOR);
        b.append(this.getPublicKeyHex()).append(LINE_SEPARATOR);
        b.append("    </binary>").append(LINE_SEPARATOR);
        b.append("  </publicKey>").append(LINE_SEPARATOR);
        b.append("  <privateKey>").append(LINE_SEPARATOR);
        b.append("    <text>").append(LINE_SEPARATOR);
        b.append(this.getPrivateKeyBase64()).append(LINE_SEPARATOR);
        b.append("    </text>").append(LINE_SEPARATOR);
        b.append("    <binary>").append(LINE_SEPARATOR);
        b.append(this.getPrivateKeyHex()).append(LINE_SEPARATOR);
        b.append("    </binary>").append(LINE_SEPARATOR);
        b.append("  </privateKey>").append(LINE_SEPARATOR);
        b.append("</key>").append(LINE_SEPARATOR);
        return b.toString();
    }

    // Formats each byte as "0xNN," (lowercase hex)
    private static String toHex(byte[] data) {
        // An empty array gives an empty string; otherwise every byte takes exactly five
        // characters.
        if (data.length == 0) {
            return "";
        } else {
            // Capacity is five per byte plus one, so the buffer never has to grow; 3 bytes need 15
            // characters.
            StringBuffer buf = new StringBuffer(5 * data.length + 1);

            for(int i = 0; i < data.length; ++i) {
                // The mask 240 keeps the high nibble and drops sign extension, so byte -1 gives
                // 240 and writes "0xf"; all sixteen values have a case.
                switch (data[i] & 240) {
                    case 240:
                        buf.append("0xf");
                        break;
                    case 224:
                        buf.append("0xe");
                        break;
                    case 208:
                        buf.append("0xd");
                        break;
                    case 192:
                        buf.append("0xc");
                        break;
                    case 176:
                        buf.append("0xb");
                        break;
                    case 160:
                        buf.append("0xa");
                        break;
                    case 144:
                        buf.append("0x9");
                        break;
                    case 128:
                        buf.append("0x8");
                        break;
                    case 0:
                        buf.append("0x0");
                        break;
                    case 16:
                        buf.append("0x1");
                        break;
                    case 32:
                        buf.append("0x2");
                        break;
                    case 48:
                        buf.append("0x3");
                        break;
                    case 64:
                        buf.append("0x4");
                        break;
                    case 80:
                        buf.append("0x5");
                        break;
                    case 96:
                        buf.append("0x6");
                        break;
                    case 112:
                        buf.append("0x7");
                }

                // The mask 15 keeps the low nibble, and each case writes that digit and the
                // separating comma; for byte 0x3c the two switches write "0x3" then "c,".
                switch (data[i] & 15) {
                    case 0:
                        buf.append("0,");
                        break;
                    case 1:
                        buf.append("1,");
                        break;
                    case 2:
                        buf.append("2,");
                        break;
                    case 3:
                        buf.append("3,");
                        break;
                    case 4:
                        buf.append("4,");
                        break;
                    case 5:
                        buf.append("5,");
                        break;
                    case 6:
                        buf.append("6,");
                        break;
                    case 7:
                        buf.append("7,");
                        break;
                    case 8:
                        buf.append("8,");
                        break;
                    case 9:
                        buf.append("9,");
                        break;
                    case 10:
                        buf.append("a,");
                        break;
                    case 11:
                        buf.append("b,");
                        break;
                    case 12:
                        buf.append("c,");
                        break;
                    case 13:
                        buf.append("d,");
                        break;
                    case 14:
                        buf.append("e,");
                        break;
                    case 15:
                        buf.append("f,");
                }
            }

            return buf.toString();
        }
    }

    // Parses the "0xNN," format produced by toHex; each entry is 5 characters long
    private static byte[] fromHex(String s) {
        // Null or empty input gives an empty array.
        if (s != null && s.length() != 0) {
            char[] array = s.toCharArray();
            // One byte per complete five-character entry; a trailing partial entry, or a last
            // entry without its comma, is dropped, so "0x3c,0x1f" gives one byte.
            byte[] data = new byte[array.length / 5];
            int i = 0;

            byte b;
            // i steps through the characters five at a time and k through the output bytes; the
            // loop runs while a full entry starting at i still fits, which matches array.length /
            // 5.
            for(int k = 0; i < array.length - 4; ++k) {
                b = 0;
                // Reads the high digit at offset 2, skipping the two-character prefix without
                // checking it; only lowercase hex digits are matched, and any other character, '0'
                // included, leaves the high nibble at zero.
                switch (array[i + 2]) {
                    case 'f':
                        // The cast wraps values above 127, so 'f' stores -16, the signed form of
                        // 0xf0.
                        b = (byte) (b + 240);
                        break;
                    case 'e':
                        b = (byte) (b + 224);
                        break;
                    case 'd':
                        b = (byte) (b + 208);
                        break;
                    case 'c':
                        b = (byte) (b + 192);
                        break;
                    case 'b':
                        b = (byte) (b + 176);
                        break;
                    case 'a':
                        b = (byte) (b + 160);
                        break;
                    case '9':
                        b = (byte) (b + 144);
                        break;
                    case '8':
                        b = (byte) (b + 128);
                        break;
                    case '6':
                        b = (byte) (b + 96);
                        break;
                    case '7':
                        b = (byte) (b + 112);
                        break;
                    case '4':
                        b = (byte) (b + 64);
                        break;
                    case '5':
                        b = (byte) (b + 80);
                        break;
                    case '2':
                        b = (byte) (b + 32);
                        break;
                    case '3':
                        b = (byte) (b + 48);
                        break;
                    case '1':
                        b = (byte) (b + 16);
                }

                // Falls through on purpose: each case adds one to reach the nibble value
                switch (array[i + 3]) {
                    // The low digit enters the chain at its own case and falls through to default,
                    // adding one per step: 'c' passes twelve increments, so 0x30 becomes 0x3c; for
                    // "ff", -16 becomes -1, which is 0xff.
                    case 'f':
                        ++b;
                    case 'e':
                        ++b;
                    case 'd':
                        ++b;
                    case 'c':
                        ++b;
                    case 'b':
                        ++b;
                    case 'a':
                        ++b;
                    case '9':
                        ++b;
                    case '8':
                        ++b;
                    case '7':
                        ++b;
                    case '6':
                        ++b;
                    case '5':
                        ++b;
                    case '4':
                        ++b;
                    case '3':
                        ++b;
                    case '2':
                        ++b;
                    case '1':
                        ++b;
                    default:
                        // Any character without a case, '0' included, adds nothing to the low
                        // nibble; the store and the step to the next entry happen here for every
                        // digit.
                        data[k] = b;
                        i += 5;
                }
            }

            return data;
        } else {
            return new byte[0];
        }
    }
}
