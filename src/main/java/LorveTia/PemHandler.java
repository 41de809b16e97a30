package LorveTia;

import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A PEM file (type 4) or text (type 5): its CERTIFICATE blocks are the chain, and its private
 * key (RSA PRIVATE KEY, PRIVATE KEY, or ENCRYPTED PRIVATE KEY with the password) the key of the
 * one entry.
 */
class PemHandler extends KeyStoreHandler
{
	/**
	 * The END label must repeat the BEGIN label; DOTALL lets a body span lines, and the reluctant
	 * match keeps adjacent blocks apart.
	 */
	private static final Pattern BLOCK = Pattern.compile("-----BEGIN ([A-Z0-9 ]+)-----(.*?)-----END \\1-----", Pattern.DOTALL);

	protected void read(String password, byte[] certBytes)
	{
		StoredEntry e = new StoredEntry();
		Vector chain = new Vector();
		Matcher m = BLOCK.matcher(ByteUtil.toText(readStore()));
		while (m.find())
		{
			// The MIME decoder skips the line breaks inside the body.
			byte[] der = Base64.getMimeDecoder().decode(m.group(2).trim());
			// Certificates join the chain in file order; a later private key replaces an earlier
			// one, and blocks with other labels are skipped.
			if (m.group(1).equals("CERTIFICATE"))
				chain.add(readCertificates(der)[0]);
			else if (m.group(1).endsWith("PRIVATE KEY"))
				e.key = new RsaPrivateKeyParser(m.group(1).equals("ENCRYPTED PRIVATE KEY") ? Pkcs12Handler.decryptKey(der, password) : der, password).getPrivateKey();
		}
		e.chain = (X509Certificate[]) chain.toArray(new X509Certificate[0]);
		// Data with only a key, or only certificates, still gives one entry.
		if (e.key == null && e.chain.length == 0)
			throw new StoreException(272, "No certificate or private key in the PEM data.");
		entries.add(e);
	}
}
