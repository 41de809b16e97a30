/*
 * Declares callbacks for status codes, messages, ranges and data blocks; onStatus takes an int
 * procid while the other methods take a String.
 */
package LorveTia;

public interface ResultListener {

    public void onStatus(int procid, String message);

    public void onRange(String procid, int start, String input, int inputLength);

    public void onBlockWithSizes(byte data[], String procid, String input, String output, int inputLength, int outputLength);

    public void onMessage(String message);

    public void onBlockWithFlag(byte data[], String procid, String input, String output, boolean last);
}
