package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import LorveTia.CipherWrapper;
import LorveTia.StoreRuntimeException;
import LorveTia.SymmetricCipher;
import LorveTia.TeaCipher;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The TEA family component (TeaCipher), SymmetricCipher and the AEAD component CipherWrapper. */
public class TeaCipherTest {
    private static final HexFormat HEX = HexFormat.of();

    /**
     * Encrypts one hex block in ECB with no IV; true marks it as the last call, so the output is
     * complete.
     */
    private static String encrypt(String algorithm, String key, String block) {
        TeaCipher c = new TeaCipher();
        c.setAlgorithmName(algorithm);
        c.setModeName("ECB");
        c.setKey(HEX.parseHex(key));
        return HEX.formatHex(c.encrypt(HEX.parseHex(block), true));
    }

    @Test
    public void xteaAndTeaGivePublishedVectors() {
        // Fixed outputs for an all-zero and a patterned 16-byte key; the same zero input gives
        // different blocks under XTEA and TEA.
        assertEquals("dee9d4d8f7131ed9", encrypt("XTEA", "00000000000000000000000000000000", "0000000000000000"));
        assertEquals("8c67155b2ef91ead", encrypt("XTEA", "0123456712345678234567893456789a", "0102030405060708"));
        assertEquals("41ea3a0a94baa940", encrypt("TEA", "00000000000000000000000000000000", "0000000000000000"));
    }

    @Test
    public void teaCipherRoundTripsInItsModesAndPaddings() {
        // 23 bytes is not a whole number of 8-byte blocks, so every padding but NONE has real work
        // to do.
        byte[] key = BlockCipherTest.bytes(16), iv = BlockCipherTest.bytes(8), data = BlockCipherTest.bytes(23);
        for (String algorithm : new String[] { "XXTEA", "XTEA", "TEA" })
            for (String mode : new String[] { "CBC", "ECB", "OFB", "CFB", "CTS", "8OFB" })
                for (String padding : new String[] { "PKCS7", "ZEROS", "NONE", "ANSIX923", "ISO10126" }) {
                    TeaCipher c = new TeaCipher();
                    c.setAlgorithmName(algorithm);
                    c.setModeName(mode);
                    c.setPaddingName(padding);
                    c.setPaddingEnabled(true);
                    c.setKey(key);
                    c.setIv(iv);
                    // NONE adds no padding, so it gets 16 bytes: two whole 8-byte blocks.
                    byte[] plain = padding.equals("NONE") ? Arrays.copyOf(data, 16) : data;
                    // Split at 5, inside the first block: the non-final first call must carry its
                    // partial block and chaining state into the final one.
                    byte[] first = c.encrypt(Arrays.copyOf(plain, 5), false);
                    byte[] rest = c.encrypt(Arrays.copyOfRange(plain, 5, plain.length), true);
                    byte[] both = Arrays.copyOf(first, first.length + rest.length);
                    System.arraycopy(rest, 0, both, first.length, rest.length);
                    String name = algorithm + " " + mode + " " + padding;
                    // Only the first plain.length bytes are compared: after ZEROS padding,
                    // trailing zeros cannot be told from data.
                    assertArrayEquals(name, plain, Arrays.copyOf(c.decrypt(both, true), plain.length));
                }
        // Key from a password and salt instead of raw key bytes; each mode and padding is left as
        // the cipher sets it.
        TeaCipher text = new TeaCipher();
        text.setPassword("secret");
        text.setSaltFromString("salt");
        text.setPaddingEnabled(true);
        // Matches the ISO-8859-1 bytes encrypted below, so ü and ß are one byte each and
        // decryptText gives back the same string.
        text.setCharset("ISO-8859-1");
        String sealed = HEX.formatHex(text.encrypt("Grüße".getBytes(StandardCharsets.ISO_8859_1), true));
        assertEquals("Grüße", text.decryptText(sealed));
        // The wrong key shows only as broken padding; the exact message is asserted.
        text.setPassword("other");
        try {
            text.decryptText(sealed);
            fail("decrypted with another password");
        } catch (RuntimeException e) {
            assertEquals("Padding is invalid and cannot be removed.", e.getMessage());
        }
    }

    @Test
    public void symmetricCipherRoundTripsText() {
        SymmetricCipher c = new SymmetricCipher();
        // 32 hex digits give a 16-byte key; the IV is the 8 characters of the text.
        c.setKeyText("000102030405060708090A0B0C0D0E0F");
        c.setIvText("12345678");
        c.setPaddingMode("PKCS7");
        c.setPaddingEnabled(true);
        // Longer than one block, so more than one block is chained and padded.
        byte[] sealed = c.encrypt("a text longer than a block".getBytes(StandardCharsets.UTF_8), true);
        assertEquals("a text longer than a block", c.decryptText(HEX.formatHex(sealed)));
    }

    @Test
    public void cipherWrapperSealsWithItsFirstGroupAndOpensWithItsSecond() throws Exception {
        // The 4 fixed bytes and the 8 counter bytes make the 12-byte GCM nonce built by hand
        // below: 1,2,3,4 then 0,0,0,0,0,0,0,9.
        byte[] key = BlockCipherTest.bytes(16), fixed = { 1, 2, 3, 4 }, counter = { 0, 0, 0, 0, 0, 0, 0, 9 };
        CipherWrapper sealer = new CipherWrapper();
        sealer.setText("seal me");
        sealer.setFirstKey(key);
        sealer.setSegments(fixed, counter, null);
        sealer.setFirstAadText("header");
        sealer.setEnabled(true);
        sealer.process();
        byte[] sealed = sealer.getOutput(), tag = sealer.getFirstTag();

        // The JDK's AES/GCM must open the output, so it is plain GCM with the 128-bit tag kept
        // apart.
        Cipher jdk = Cipher.getInstance("AES/GCM/NoPadding");
        jdk.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, new byte[] { 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 9 }));
        jdk.updateAAD("header".getBytes());
        jdk.update(sealed);
        // The tag goes in last, through doFinal, as GCM expects it after the ciphertext.
        assertEquals("seal me", new String(jdk.doFinal(tag)));

        // The opener is given only the second group of settings; nothing of the first group is
        // set.
        CipherWrapper opener = new CipherWrapper();
        opener.setBytes(sealed);
        opener.setSecondKey(key);
        opener.setSecondSegments(fixed, counter, null);
        opener.setSecondAadText("header");
        opener.setSecondTag(tag);
        opener.setSecondEnabled(true);
        opener.process();
        assertEquals("seal me", opener.getValue("Output"));
        // Changing the authenticated data must fail the tag check even though key, nonce and tag
        // are unchanged.
        opener.setSecondAadText("changed");
        try {
            opener.process();
            fail("opened with other authenticated data");
        } catch (StoreRuntimeException e) {
            // Any "!" is dropped before comparing, so only the wording is fixed.
            assertEquals("Processing failed: Tag mismatch", e.getMessage().replace("!", ""));
        }
    }
}
