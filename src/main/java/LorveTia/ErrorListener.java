/*
 * Callback that receives an error's numeric code and message.
 */
package LorveTia;

public interface ErrorListener
{
	void onError(int code, String msg);
}
