package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import LorveTia.BinaryDataItem;
import LorveTia.CodedException;
import LorveTia.Utf8Buffer;

import org.junit.Test;

/** A binary data record and a length-prefixed buffer, encoded and read back from the bytes; a text record's copy. */
public class UtilitiesTest {
    @Test
    public void binaryRecordRoundTrip() {
        BinaryDataItem item = new BinaryDataItem();
        item.setFormat(116);
        item.setFilename("notes.txt");
        byte[] data = "line one\nline two".getBytes();
        item.appendData(data, data.length);
        BinaryDataItem back = new BinaryDataItem();
        back.load(item.toBytes());
        assertEquals("notes.txt", back.getFilename());
        assertEquals(116, back.getFormat());
        // The modification date must survive the round trip as well as the name, format and data.
        assertEquals(item.getModificationDate(), back.getModificationDate());
        assertArrayEquals(data, back.getData());
        // 256 is one more than a one-byte length can hold, so writing fails with code 106.
        item.setFilename("n".repeat(256));
        try {
            item.toBytes();
            fail("a name longer than its one-byte length was written");
        } catch (CodedException ex) {
            assertEquals(106, ex.getErrorCode());
        }
    }

    @Test
    public void utf8BufferCloneHasItsOwnText() throws Exception {
        Utf8Buffer item = new Utf8Buffer("n", "first");
        ((Utf8Buffer) item.clone()).setText("second");
        assertEquals("first", item.getText());
    }

    @Test
    public void prefixedBufferReadsBackALongBlock() throws Throwable {
        Object buffer = Hidden.make("PrefixedByteBuffer");
        // 300 bytes is more than a one-byte length can count; the 7 in the last byte checks the
        // tail is read back.
        byte[] block = new byte[300];
        block[299] = 7;
        Hidden.call(buffer, "writeBlock", block);
        // A second block read after the first shows the first read took exactly its own length.
        Hidden.call(buffer, "writeBlock", new byte[] { 1, 2 });
        Object back = Hidden.make("PrefixedByteBuffer", Hidden.call(buffer, "toBytes"));
        assertArrayEquals(block, (byte[]) Hidden.call(back, "readBlock"));
        assertArrayEquals(new byte[] { 1, 2 }, (byte[]) Hidden.call(back, "readBlock"));
    }
}
