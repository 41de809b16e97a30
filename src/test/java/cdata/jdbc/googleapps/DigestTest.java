package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;

import LorveTia.RandomByteGenerator;
import LorveTia.Sha256Mac;
import LorveTia.Sha384Digest;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

/** The SHA-384 digest, the HMAC-SHA256 MAC and the random byte generator. */
public class DigestTest {
    private static final byte[] DATA = "The quick brown fox jumps over the lazy dog".getBytes();

    @Test
    public void sha384GivesWhatMessageDigestGives() throws Exception {
        byte[] expected = MessageDigest.getInstance("SHA-384").digest(DATA);
        Sha384Digest digest = new Sha384Digest();
        // The clone is taken after 10 bytes. From there the original and the copy must each finish
        // the same digest on their own.
        digest.update(DATA, 0, 10, null, 0);
        Sha384Digest copy = (Sha384Digest) digest.clone();
        digest.update(DATA, 10, DATA.length - 10);
        // An empty final block finishes with no further input.
        assertArrayEquals(expected, digest.digest(new byte[0]));
        assertArrayEquals(expected, copy.digest(java.util.Arrays.copyOfRange(DATA, 10, DATA.length)));
    }

    @Test
    public void sha256MacGivesWhatMacGives() throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("key".getBytes(), "HmacSHA256"));
        assertArrayEquals(mac.doFinal(DATA), new Sha256Mac("key".getBytes()).digest(DATA));
    }

    @Test
    public void randomByteGeneratorGivesSeededSha1PrngBytesAcrossUpdates() throws Exception {
        byte[] seed = "a seed of 16 b..".getBytes();
        SecureRandom jdk = SecureRandom.getInstance("SHA1PRNG");
        jdk.setSeed(seed);
        byte[] expected = new byte[13];
        jdk.nextBytes(expected);
        RandomByteGenerator coder = new RandomByteGenerator();
        coder.addSeed(seed);
        byte[] first = new byte[3], second = new byte[10];
        coder.nextBytes(first);
        coder.nextBytes(second);
        // Draws of 3 and then 10 bytes must match a single 13-byte draw, so output left over from
        // one call carries into the next.
        byte[] both = java.util.Arrays.copyOf(first, 13);
        System.arraycopy(second, 0, both, 3, 10);
        assertArrayEquals(expected, both);
        // These seed bytes have the high bit set and must still give the same stream as SHA1PRNG
        // seeded with them.
        byte[] high = { 1, (byte) 0x80, (byte) 0xFF, 2 };
        jdk = SecureRandom.getInstance("SHA1PRNG");
        jdk.setSeed(high);
        jdk.nextBytes(expected);
        coder = new RandomByteGenerator();
        coder.addSeed(high);
        coder.nextBytes(both);
        assertArrayEquals(expected, both);
    }
}
