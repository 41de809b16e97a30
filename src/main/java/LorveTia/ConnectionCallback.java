/*
 * Declares callbacks for storing a verifier with its token secret, and for authorization.
 */
package LorveTia;

public interface ConnectionCallback {

    void storeValue(String verifier, String tokenSecret);

    void authorize(String verificationCode, byte[] info, String consumerSecret, String deauthorizeUrl,
                   String uSecret, boolean[] cache);
}
