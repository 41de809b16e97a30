package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import LorveTia.CodedException;
import LorveTia.GzipInputStream;
import LorveTia.TarEntry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Base64;

import org.junit.Test;

/** Gzip and tar: GzipInputStream over the project's inflater, and TarEntry's fields and content. */
public class ArchivesTest {
    /** "row 1 of the sample" to "row 400 of the sample", one a line, as gzip -9 wrote it with its name and time. */
    static final byte[] GZ = Base64.getDecoder().decode(
        "H4sICCDt5mUCA3Jvd3MudHh0AHXZO45lRRREUZ9R1BBeRNzvcDBAGKBGDRLTBxutdtPbqlc3V57z/ds/X/n69uvX37/98vXX" +
        "z3/8+fsvP33/76w4G84OnJ04u3B24+zB2YuzfHSokiglaoliopooJ+qJgqKiqqj826ioKqqKqqKqqCqqiqqiqWgqGn9uKpqK" +
        "pqKpaCqaiqaiQ0WHig4VHfwPUtGhokNFh4oOFR0qOlV0quhU0amikx8FFZ0qOlV0quhU0aWiS0WXii4VXSq6+J1T0aWiS0WX" +
        "im4V3Sq6VXSr6FbRraKbn24V3Sq6VfSo6FHRo6JHRY+KHhU9Knp4G6noUdGroldFr4peFb0qelX0quhV0csL1jcsr9gP79gP" +
        "L9kPb9kPr9kP79kPL9oPb9oPr9oP237AB7YZEBaECWFDGBFWhBlBR4SQSG0jttESISZCTYScCD0RgiIURUiK0BSZ4cc2siJ0" +
        "RQiLUBYhLUJbhLgIdRHyIodVyzYKIyRGaIwQGaEyQmaEzgihEUojp8nONmIj1EbIjdAbIThCcYTkCM0RoiOX3yNsoztCeITy" +
        "COkR2iPER6iPkB+hP3L7scU2EiQ0SIiQUCEhQ0KHhBAJJRJSJI9fkmyjRkKOhB4JQRKKJCRJaJIQJaFK8vqZ7HcyH8p0SemS" +
        "0iWlS0qXlC4pXVK6pHRJ4yEA2+iS0iWlS0qXlC4pXVK6pJ5veMDxgwkH2zzj8JDDUw6POTzn8KCDLildUrqk8/iGbXRJ6ZLS" +
        "JaVLSpeULildUrqkdEkPz6bYRpeULildUrqkdEnpktIlpUtKl/T04I1tdEnpktIlpUtKl5QuKV1SuqR0SS9PFdlGl5QuKV1S" +
        "uqR0SemS0iWlS0qX9PbIlG10SemS0iWlS0qXlC4pXVK6pHRJH8+D2UaXlC4pXVK6pHRJ6ZLSJaVLSpf09bDb026Ou+mS0SWj" +
        "S0aXjC4ZXTK6ZHTJ6JLFo3y20SWjS0aXjC4ZXTK6ZHTJ6JLRJav3FGyjS0aXjC4ZXTK6ZHTJvIHxCsY7mB8sYdjmNYz3MF7E" +
        "eBPjVQxdMrpkdMnokh3eMLGNLhldMrpkdMnoktElo0tGl4wu2en1GdvoktElo0tGl4wuGV0yumR0yeiSXd4Nso0uGV0yumR0" +
        "yeiS0SWjS0aXjC7Z7cUn2+iS0SWjS0aXjC4ZXTK6ZHTJ6JI93uqyjS4ZXTK6ZHTJ6JLRJaNLRpeMLtnrlbV31v9v+xeGj4vd" +
        "9CEAAA==");

    /**
     * Inflates gz fully, appends it to text as ASCII, then reads the named private getter of the
     * closed stream by reflection so its header fields can be checked.
     */
    static String read(byte[] gz, String getter, StringBuilder text) throws Exception {
        GzipInputStream in = new GzipInputStream(new ByteArrayInputStream(gz));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[500];
        // The 400 rows run far past 500 bytes, so the stream is read over many calls.
        for (int n; (n = in.read(b, 0, b.length)) != -1; ) out.write(b, 0, n);
        in.close();
        text.append(out.toString("US-ASCII"));
        Method m = GzipInputStream.class.getDeclaredMethod(getter);
        m.setAccessible(true);
        return String.valueOf(m.invoke(in));
    }

    @Test
    public void gzip() throws Exception {
        StringBuilder expected = new StringBuilder(), text = new StringBuilder();
        for (int i = 1; i <= 400; i++) expected.append("row " + i + " of the sample\n");
        assertEquals("rows.txt", read(GZ, "getFileName", text));
        assertEquals(expected.toString(), text.toString());
        assertEquals("1709632800000", read(GZ, "getModificationTime", new StringBuilder()));
        byte[] latin = GZ.clone();
        // Byte 11 is the name's second character, as the expected "röws.txt" shows. 0xF6 is ö in
        // ISO-8859-1, and the name must decode as that charset.
        latin[11] = (byte) 0xF6; // the name is ISO-8859-1
        assertEquals("r\u00f6ws.txt", read(latin, "getFileName", new StringBuilder()));
        byte[] damaged = GZ.clone();
        // The gzip trailer is the CRC-32 followed by the length, four bytes each. So length - 6
        // lies inside the CRC, and the read must fail with code 127 rather than return data.
        damaged[damaged.length - 6] ^= 1;
        try {
            read(damaged, "getFileName", new StringBuilder());
            fail("a damaged CRC was read");
        } catch (CodedException ex) {
            assertEquals(127, ex.getErrorCode());
        }
    }

    @Test
    public void tarMode() {
        TarEntry entry = new TarEntry();
        entry.setMode("755");
        assertArrayEquals("0100755\0".getBytes(), entry.getHeader());
        try {
            // Every mode digit must be octal. An 8 is refused with code 129.
            entry.setMode("758");
            fail("a mode digit past 7 was taken");
        } catch (CodedException ex) {
            assertEquals(129, ex.getErrorCode());
        }
    }

    @Test
    public void tarEntryNamesAndContent() throws Throwable {
        TarEntry entry = new TarEntry();
        entry.setUserName("ann");
        entry.setGroupName("staff");
        assertEquals("ann", entry.getUserName());
        // The old content is read through before it is replaced. The second openContent must then
        // give only the new bytes.
        entry.setContentBytes("old".getBytes());
        ((InputStream) Hidden.call(entry, "openContent")).readAllBytes();
        entry.setContentBytes("new".getBytes());
        assertArrayEquals("new".getBytes(), ((InputStream) Hidden.call(entry, "openContent")).readAllBytes());
    }
}
