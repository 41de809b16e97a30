/*
 * Declares fifteen write callbacks. Each one takes the values to write and returns nothing, and
 * none declares a checked exception. An implementation alone decides where the values go, and a
 * caller gets no result back from any call.
 */
package LorveTia;

public interface EncodingHandler
{
    public void writeIntString(int i, String s1);

    public void writeStringIntString(String s, int i, String s1);

    public void writeTaggedString(int i, String s);

    public void writeInt(int i);

    public void writeOptionalString(int i, String s);

    public void writeFourStrings(String s, String s1, String s2, String s3);

    public void writeStringPair(String s, String s1);

    public void writeNamedString(String s, String s1);

    public void writeFlags(String s, boolean[] flag);

    public void writeEntry(String s, String s1, String s2, String s3,
                           String s4, boolean flag);

    public void writeBytesEntry(byte[] b, String s, String s1,
                                String s2, boolean[] flag);

    public void writeString(String s);

    public void writeLength(int i);

    public void writeStringIntEntry(String s, int i, String s1);

    public void writeLongEntry(int i, long l, int j, byte[] b);
}
