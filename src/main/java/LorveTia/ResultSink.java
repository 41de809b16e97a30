/*
 * Callback interface for typed results: integers, named integers, text, flag arrays, records of
 * four strings and a flag, counts, byte blocks with position and length, markers and indexed text.
 */
package LorveTia;

public interface ResultSink {
    void writeInt(int i, String s);

    void writeNamedInt(String s, int i, String text);

    void writeIntAlt(int i, String s);

    void writeText(String s, String text);

    void writeFlags(String s, boolean[] flags);

    void writeRecord(String s, String value1, String value2, String value3, String value4, boolean flag);

    void writeCount(int i);

    void writeBlock(int i, long position, int length, byte[] data);

    void writeMarker(int i);

    void writeIndexedText(int i, String s);

}
