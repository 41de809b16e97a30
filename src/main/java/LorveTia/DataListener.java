/*
 * Callback interface that receives results, errors, warnings, data payloads and plain messages.
 */
package LorveTia;

public interface DataListener
{
  void onResult(String docId, int jobId, String status);

  void onError(int errorCode, String message);

  void onWarning(int severity, String message);

  void onData(byte[] payload, String dataType, String mimeType, String method, boolean flags[]);

  void onMessage(String message);
}
