/*
 * Callback interface for progress reports: status updates, file details, messages and codes, data
 * blocks with their position and length, stages and notes.
 */
package LorveTia;

public abstract interface ProgressListener
{
  public abstract void onStatusUpdate(String name, int status, String detail);

  public abstract void onFileInfo(String name, String value, boolean flag, long size, String detail);

  public abstract void onMessage(int code, String message);

  public abstract void onCode(int code);

  public abstract void onBlock(int index, long position, int length, byte[] data);

  public abstract void onStage(int stage);

  public abstract void onNote(int code, String note);
}
