package cdata.jdbc.googleapps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import LorveTia.BinaryDataItem;

import org.junit.Test;

/** A binary data record encoded by its fields and read back from the bytes. */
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
        assertEquals(item.getModificationDate(), back.getModificationDate());
        assertArrayEquals(data, back.getData());
    }
}
