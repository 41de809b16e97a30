package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Enumeration;

/**
 * A Java key store (JKS): a file (type 2) or its bytes (type 3), read by java.security; the keys
 * have the store's password.
 */
class JksHandler extends KeyStoreHandler
{
	protected void read(String password, byte[] certBytes)
	{
		// A null password becomes an empty one. The same characters open the store and unlock
		// every key entry.
		char[] secret = password == null ? new char[0] : password.toCharArray();
		try
		{
			KeyStore store = KeyStore.getInstance("JKS");
			store.load(new ByteArrayInputStream(readStore()), secret);
			for (Enumeration aliases = store.aliases(); aliases.hasMoreElements();)
			{
				StoredEntry e = new StoredEntry();
				e.alias = (String) aliases.nextElement();
				// An entry with only a certificate gets a one-element chain, so chain[0] is its
				// certificate either way.
				if (store.isKeyEntry(e.alias))
				{
					e.key = (PrivateKey) store.getKey(e.alias, secret);
					e.chain = Arrays.asList(store.getCertificateChain(e.alias)).toArray(new X509Certificate[0]);
				}
				else
					e.chain = new X509Certificate[] { (X509Certificate) store.getCertificate(e.alias) };
				entries.add(e);
			}
		}
		catch (IOException | GeneralSecurityException e)
		{
			// A wrong key password shows up as UnrecoverableKeyException, either directly or as
			// the cause of an IOException from load. It is reported as a bad password rather than
			// as an unreadable store.
			if (e instanceof UnrecoverableKeyException || e.getCause() instanceof UnrecoverableKeyException)
				throw new DataFormatException(280, "Error decoding key: password was incorrect.");
			throw new StoreException(272, "The JKS store cannot be read: " + e.getMessage());
		}
	}
}
