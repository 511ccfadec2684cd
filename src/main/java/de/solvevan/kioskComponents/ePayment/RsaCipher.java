/*
 * Encrypts and decrypts byte ranges, strings and files with RSA by splitting the input into chunks
 * and running one doFinal per chunk. The constructor and setKeyPair turn encoded key bytes into
 * the two key fields, and run picks between them by mode: the public key encrypts and the private
 * key decrypts. encryptRange and decryptRange differ only in chunk size. The file methods wrap
 * them, one appending each encrypted range to a file and the other decrypting a whole file into a
 * plain file.
 */
package de.solvevan.kioskComponents.ePayment;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * RSA engine of StringCrypter (JDK "RSA/ECB/PKCS1Padding", 1024 bits). A new instance uses the
 * built-in key pair below, so text encrypted by one process is decrypted by any other. Every
 * 117 bytes of plain text become one 128-byte block, so ciphertexts appended one after another
 * are read back block by block.
 */
final class RsaCipher {
    /**
     * Package-visible; encryptStringToBytes encodes text with it, so decrypted bytes are read back
     * as text with the same charset.
     */
    static final String CHARSET = "UTF-8";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int KEY_SIZE = 1024;
    /**
     * 1024 / 8 = 128, the length of every ciphertext block and the chunk size decryptRange reads.
     */
    private static final int BLOCK_SIZE = KEY_SIZE / 8;
    /**
     * 128 - 11 = 117; PKCS#1 v1.5 padding takes at least 11 bytes of each block, so a larger plain
     * chunk cannot be encrypted in one doFinal.
     */
    private static final int PLAIN_BLOCK_SIZE = BLOCK_SIZE - 11;
    /** Built-in public key, X.509 encoded, in Base64. */
    private static final String PUBLIC_KEY =
            "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCigJny8PP1cr2DGeX++BL7L7U+h0tq+Evp4Vau" +
            "ti0n9+HffN4oKgZFAWOniolXWZUctzZ5YB81Wo2s76SHzXdZJleOrZqkUbUx//W1hXDr5te2CPGj" +
            "KUFHfS9n+eHOiu0obzncYmOGoifFmLarqHQLEKpbwQa07UiCdCv8YzgTuQIDAQAB";
    /** Built-in private key, PKCS#8 encoded, in Base64. */
    private static final String PRIVATE_KEY =
            "MIIRcSWEHFATXnbgdsdE6t7RBLHYCWARKd1dgaCgGvEFAgYLWABNstBq6/IsdJCG9m47OjaytB6E" +
            "S2r1H+ovWz93CSf72q420wfvKzZBG8rNaWuCzOy1RchiZkWjhoiprKyTy8plC91flgWXgUM/1hAU" +
            "cOvs40AJ7vYaPVw4D6i82b0I3JkwAbjyH3giC7VRgdhmvMxPsllNSyDgEQU6S/sdEBN6HaWPVGPQ" +
            "gYAZkRfrt6dN45Q+AbnwuP/+COKAiCa7Ovdiu/0ezLYLrc2vABdNgoD5ELtY0BL7ewTyIJil0Fdd" +
            "HqWZSGA5uwx7vkpkKrG/f2jrCGF4ABxih/MEAa3VlKdJhuRegMNcd3PBz1RTVaE/Z3mYsjVNmAy5" +
            "iNsz2jV2ZC5AkCazdGLEYuZTWTDgTNiOx1aqVyXMIcBpZaPHK9aO+aqZoXKpb1fzf6byeX02EiqP" +
            "KaWN0vwYHEE3GB6/qC26U6fqJRhHpWCkuGbLUUGBNReNe+aGMgf6n6TXt+j7Ntt0fdGAUb16jnYY" +
            "2+y48QkJsAvve9mNB1txdppEY42ZV7P+6Qf+o15xTVWYmi0UAjNwvdKVp75hzj3FEK9hIwFFbl1G" +
            "Rff+G1rSR976vGFMGlfhfq1+e0oUHjR6C+ukBlLIm5uZLThOlMdxlpV24TjXBuMLIY5f4Ub1HA6g" +
            "O+cGyZLrOMdo/rcH8N+X+zHCYwvznCVINmBpkiAUyO/OSgKgZhncVuS4cV5FJQcMQUYoImXxZtZH" +
            "k574gCruK3VPzAUX+3Q1xNBXBy7qehQbImLqI7gXSstIKUalIJpfWlMUP3ZecgI50K/H9wO2bY34" +
            "rd8mN9AN";

    /**
     * Replaced together by setKeyPair; run reads them on every call.
     */
    private PublicKey publicKey;
    private PrivateKey privateKey;

    RsaCipher() {
        // The MIME decoder accepts the key text even if it contains line separators.
        setKeyPair(new RsaKeyPair(Base64.getMimeDecoder().decode(PUBLIC_KEY), Base64.getMimeDecoder().decode(PRIVATE_KEY)));
    }

    /**
     * Returns a fresh pair in the encodings setKeyPair expects (X.509 public, PKCS#8 private) but
     * does not install it on any instance.
     */
    static RsaKeyPair generateKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(KEY_SIZE);
        KeyPair pair = generator.generateKeyPair();
        return new RsaKeyPair(pair.getPublic().getEncoded(), pair.getPrivate().getEncoded());
    }

    /**
     * The public key is assigned before the private key is parsed, so if only the private key
     * fails, the new public key stays in place.
     */
    void setKeyPair(RsaKeyPair keys) {
        try {
            KeyFactory factory = KeyFactory.getInstance("RSA");
            this.publicKey = factory.generatePublic(new X509EncodedKeySpec(keys.getPublicKey()));
            this.privateKey = factory.generatePrivate(new PKCS8EncodedKeySpec(keys.getPrivateKey()));
        } catch (GeneralSecurityException e) {
            // Callers see a bad key as an unchecked IllegalArgumentException, with the original
            // exception as its cause.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * A null text throws NullPointerException; an empty text gives no bytes, the loop in run never
     * executes, and an empty array is returned.
     */
    byte[] encryptStringToBytes(String text) throws GeneralSecurityException, IOException {
        byte[] data = text.getBytes(CHARSET);
        return encryptRange(data, 0, data.length);
    }

    /**
     * 300 bytes are cut into chunks of 117, 117 and 66 bytes, which give 3 × 128 = 384 ciphertext
     * bytes.
     */
    byte[] encryptRange(byte[] data, int offset, int length) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, data, offset, length, PLAIN_BLOCK_SIZE);
    }

    byte[] decrypt(byte[] data) throws GeneralSecurityException {
        return decryptRange(data, 0, data.length);
    }

    /**
     * The range should hold whole 128-byte blocks as encryptRange writes them; 384 bytes decrypt
     * as three blocks back to the original plain bytes.
     */
    byte[] decryptRange(byte[] data, int offset, int length) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, data, offset, length, BLOCK_SIZE);
    }

    /**
     * Encryption finishes before the file is opened, so a failing encryption leaves the file
     * unchanged; the true flag appends instead of truncating.
     */
    void appendEncryptedToFile(byte[] data, int offset, int length, String file) throws GeneralSecurityException, IOException {
        byte[] encrypted = encryptRange(data, offset, length);
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(encrypted);
        }
    }

    /**
     * The whole encrypted file is held in memory, and the plain file is truncated and rewritten
     * rather than appended to.
     */
    void decryptFile(String encryptedFile, String plainFile) throws GeneralSecurityException, IOException {
        byte[] plain = decrypt(Files.readAllBytes(Paths.get(encryptedFile)));
        try (FileOutputStream out = new FileOutputStream(plainFile)) {
            out.write(plain);
        }
    }

    // Runs the cipher over the range in blocks of blockSize input bytes.
    private byte[] run(int mode, byte[] data, int offset, int length, int blockSize) throws GeneralSecurityException {
        // A new Cipher for each call, so no cipher state carries over between calls.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The cast to Key gives the conditional expression a common type for both key fields.
        cipher.init(mode, mode == Cipher.ENCRYPT_MODE ? (Key) publicKey : privateKey);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // With offset 10, length 130 and chunk 117, the first pass covers positions 10 to 126 and
        // the second takes min(117, 140 - 127) = 13 bytes.
        for (int pos = offset; pos < offset + length; pos += blockSize) {
            out.writeBytes(cipher.doFinal(data, pos, Math.min(blockSize, offset + length - pos)));
        }
        return out.toByteArray();
    }
}
