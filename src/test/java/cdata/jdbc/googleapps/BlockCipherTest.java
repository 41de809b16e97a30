package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import LorveTia.Blowfish128Spec;
import LorveTia.BlowfishSpec;
import LorveTia.ByteQueue;
import LorveTia.ByteSink;
import LorveTia.CipherSink;
import LorveTia.CipherSpec;
import LorveTia.ConnectorException;
import LorveTia.CryptoTransform;
import LorveTia.KeyInfo;
import LorveTia.KeySizeRange;
import LorveTia.KeyedAlgorithm;
import LorveTia.SymmetricAlgorithm;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The block ciphers in their modes and paddings, and the decrypting and encoding streams. */
public class BlockCipherTest {
    /**
     * The fixed seed gives every run the same keys, IVs and data, so a failure repeats.
     */
    private static final Random random = new Random(7);
    /**
     * Indexed by mode - 1. The tests number the modes 1 to 5 in this order and build the JDK
     * transformation name from it.
     */
    private static final String[] MODES = { "CBC/PKCS5Padding", "ECB/PKCS5Padding", "OFB/NoPadding", "CFB/NoPadding", "CTS/NoPadding" };

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    /** Runs data through a transform in uneven pieces, then ends it. */
    private static byte[] run(CryptoTransform t, byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Pieces of 3, 6, 12, 24 bytes and so on, cut to what is left. For 45 bytes that is
        // 3+6+12+24. For 48 it is the same plus a last 3, so block boundaries fall inside pieces.
        for (int at = 0, step = 3; at < data.length; at += step, step *= 2)
            out.writeBytes(t.transformBlock(data, at, Math.min(step, data.length - at)));
        // The final call gets no new bytes and must release whatever the transform still holds.
        out.writeBytes(t.transformFinalBlock(data, 0, 0));
        return out.toByteArray();
    }

    /** javax.crypto decrypts what the encryptor gives, and the decryptor what javax.crypto gives. */
    private static void sameAsJdk(CryptoTransform encryptor, CryptoTransform decryptor, String name, byte[] key, byte[] iv) throws Exception {
        Cipher jdk = Cipher.getInstance(name);
        // The key algorithm is the name before the first slash, for example DESede from
        // DESede/CBC/PKCS5Padding.
        SecretKeySpec spec = new SecretKeySpec(key, name.substring(0, name.indexOf('/')));
        // ECB takes no IV, and the JDK refuses one for it.
        IvParameterSpec ivSpec = name.contains("ECB") ? null : new IvParameterSpec(iv);
        // 45 bytes leaves a partial last block for both 8- and 16-byte blocks. 48 fills both
        // exactly.
        for (byte[] data : new byte[][] { bytes(45), bytes(48) }) {
            jdk.init(Cipher.DECRYPT_MODE, spec, ivSpec);
            assertArrayEquals(name, data, jdk.doFinal(run(encryptor, data)));
            jdk.init(Cipher.ENCRYPT_MODE, spec, ivSpec);
            assertArrayEquals(name, data, run(decryptor, jdk.doFinal(data)));
        }
    }

    @Test
    public void symmetricAlgorithmsWorkAsTheJdkDoes() throws Exception {
        // Each entry holds this library's name, the JDK's name and the key length in bytes.
        String[][] algorithms = { { "AES", "AES", "32" }, { "DES", "DES", "8" }, { "3DES", "DESede", "24" } };
        for (String[] a : algorithms)
            for (int mode = 1; mode <= 5; mode++) {
                SymmetricAlgorithm algorithm = SymmetricAlgorithm.getInstance(a[0]);
                algorithm.setKey(bytes(Integer.parseInt(a[2])));
                algorithm.generateIV();
                algorithm.setMode(mode);
                sameAsJdk(algorithm.createEncryptor(), algorithm.createDecryptor(), a[1] + "/" + MODES[mode - 1], algorithm.getKey(), algorithm.getIV());
            }
        // Two-key triple DES is K1 K2 K1.
        SymmetricAlgorithm twoKeys = SymmetricAlgorithm.getInstance("TripleDES");
        byte[] key = bytes(16), iv = bytes(8), threeKeys = new byte[24];
        System.arraycopy(key, 0, threeKeys, 0, 16);
        System.arraycopy(key, 0, threeKeys, 16, 8);
        twoKeys.setKey(key);
        twoKeys.setIV(iv);
        sameAsJdk(twoKeys.createEncryptor(), twoKeys.createDecryptor(), "DESede/CBC/PKCS5Padding", threeKeys, iv);
        try {
            SymmetricAlgorithm.getInstance("AES").setKey(new byte[20]);
            fail("a 160-bit AES key");
        } catch (ConnectorException e) {
            assertEquals("Key size is not valid for this algorithm.", e.getMessage());
        }
    }

    @Test
    public void blowfishSpecsWorkAsTheJdkDoes() throws Exception {
        for (int mode : new int[] { 1, 2, 4, 5 }) {
            // Mode 1 goes through the 128-bit spec, which must refuse the 24-byte key below.
            CipherSpec spec = mode == 1 ? new Blowfish128Spec() : new BlowfishSpec();
            // ECB runs with a 7-byte (56-bit) key and the other modes with 16 bytes.
            byte[] key = bytes(mode == 2 ? 7 : 16), iv = bytes(8);
            spec.setKey(key);
            spec.setIv(iv);
            spec.setCipherMode(mode);
            sameAsJdk(spec.getEncryptor(), spec.getDecryptor(), "Blowfish/" + MODES[mode - 1], key, iv);
        }
        try {
            new Blowfish128Spec().setKey(new byte[24]);
            fail("a 192-bit key");
        } catch (ConnectorException e) {
            assertEquals("Key size is not valid for this algorithm.", e.getMessage());
        }
    }

    @Test
    public void keyedAlgorithmChecksItsKeyAndMakesTheIvOfItsBlockSize() throws Exception {
        byte[][] made = new byte[2][];
        KeyedAlgorithm algorithm = new KeyedAlgorithm() {
            { keySizeRanges = new KeySizeRange[] { new KeySizeRange(128, 256, 64) }; ivSizeRanges = new KeySizeRange[] { new KeySizeRange(64, 64, 0) }; }
            public void initKey() throws ConnectorException { setKey(new byte[keySize / 8]); }
            public void initIv() throws ConnectorException { setIv(new byte[blockSize / 8]); }
            public CryptoTransform createEncryptor(byte[] iv, byte[] key) { made[0] = iv; made[1] = key; return null; }
            public CryptoTransform createDecryptor(byte[] iv, byte[] key) { return null; }
        };
        byte[] key = bytes(24);
        algorithm.setKey(key);
        // Block size is in bits. 96 must yield a 12-byte IV, made by initIv because no IV was set.
        algorithm.setBlockSize(96);
        algorithm.getEncryptor();
        assertArrayEquals(key, made[1]);
        assertEquals(12, made[0].length);
        algorithm.setKeySize(256);
        try {
            algorithm.setKey(new byte[20]);
            fail("a 160-bit key");
        } catch (ConnectorException e) {
            assertEquals("Key size is not valid for this algorithm.", e.getMessage());
        }
    }

    @Test
    public void decryptionStreamDecryptsAes256Cbc() throws Throwable {
        byte[] key = bytes(32), iv = bytes(16);
        Cipher jdk = Cipher.getInstance("AES/CBC/PKCS5Padding");
        jdk.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        // A character whose bytes fall in two pieces comes back whole.
        String plain = "F\u00fcr Zo\u00eb: Gr\u00fc\u00dfe aus K\u00f6ln, 12 \u20ac je St\u00fcck";
        byte[] sealed = jdk.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        // The stream takes text, so the IV and then the ciphertext are turned into one char per
        // byte through ISO-8859-1, which keeps every value from 0 to 255.
        String text = new String(iv, StandardCharsets.ISO_8859_1) + new String(sealed, StandardCharsets.ISO_8859_1);
        ByteQueue keyBytes = new ByteQueue();
        keyBytes.append(key, key.length);
        StringBuilder out = new StringBuilder();
        Object stream = Hidden.make("DecryptionStream");
        Hidden.call(stream, "init", new CipherSink() {
            public KeyInfo getKeyInfo() {
                return null;
            }

            public void writeOutput(int part, String t) {
                out.append(t);
            }
        }, keyBytes, "AES256");
        // Ten-character pieces cut through the 16-byte IV and the blocks, so the stream has to
        // carry bytes over between writes.
        for (int i = 0; i < text.length(); i += 10)
            Hidden.call(stream, "write", text.substring(i, Math.min(text.length(), i + 10)));
        Hidden.call(stream, "finish");
        assertEquals(plain, out.toString());
    }

    @Test
    public void encodingFilterPassesTheStreamThroughItsEncryptor() throws Throwable {
        byte[] data = bytes(100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The output must equal the input byte for byte, even though the split at 30 is not a
        // multiple of 16.
        Object filter = Hidden.make("EncodingFilter", 16);
        Hidden.call(filter, "setOutputListener", (ByteSink) out::write);
        Hidden.call(filter, "put", data, 0, 30);
        Hidden.call(filter, "put", data, 30, 70);
        Hidden.call(filter, "end");
        assertArrayEquals(data, out.toByteArray());
    }
}
