/*
 * Receives output as raw bytes, wide strings, indexed strings, messages or extended text.
 */
package LorveTia;

public interface TextSink {
    void writeBytes(byte[] data);

    void writeWide(String str);

    void writeStringAt(int i, String str);

    void writeMessage(String str);

    void writeExtended(String str);
}
