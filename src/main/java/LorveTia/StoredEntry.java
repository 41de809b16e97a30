package LorveTia;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

/**
 * An entry of a key store: its alias, its private key (if any) and its certificate chain, the
 * entry's own certificate first.
 */
public class StoredEntry
{
	String alias = "";
	PrivateKey key;
	/**
	 * The alias and chain start as empty values rather than null.
	 */
	X509Certificate[] chain = new X509Certificate[0];
}
