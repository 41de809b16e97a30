package LorveTia;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Vector;

/**
 * Reads a key store of one kind into its entries (StoredEntry) and gives the one that the
 * subject chooses: "*" (or nothing) the first with a private key, else the entry whose alias,
 * subject DN, or one part of it (such as CN=name, or name) is the subject. An entry's id is its
 * place in the store.
 */
abstract class KeyStoreHandler
{
	protected int storeType;
	protected byte[] storeBytes = new byte[0];
	protected String subject = "";
	protected Vector entries = new Vector();
	/**
	 * -1 until loadEntry chooses an entry, then the id of that entry.
	 */
	protected int current = -1;

	void init(int storeType, byte[] storeBytes, String provider)
	{
		this.storeType = storeType;
		this.storeBytes = storeBytes;
		// The provider argument is the subject that chooses the entry.
		this.subject = provider;
	}

	/**
	 * Reads the store into entries.
	 */
	protected abstract void read(String password, byte[] certBytes);

	/**
	 * The store: the file that storeBytes names, for a file type (the even ones below 10), else
	 * storeBytes themselves.
	 */
	protected byte[] readStore()
	{
		// Odd types and types from 10 up hold the store's bytes; the others hold the file name as
		// text. For example, type 2 is a file and type 3 its bytes.
		if (storeType % 2 == 1 || storeType >= 10)
			return storeBytes;
		String name = ByteUtil.toText(storeBytes);
		try
		{
			return Files.readAllBytes(new File(name).toPath());
		}
		catch (IOException e)
		{
			throw new StoreException(272, "The certificate store " + name + " cannot be read: " + e);
		}
	}

	static X509Certificate[] readCertificates(byte[] b)
	{
		try
		{
			return (X509Certificate[]) CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(b)).toArray(new X509Certificate[0]);
		}
		catch (CertificateException e)
		{
			throw new StoreException(272, "The certificate cannot be read: " + e.getMessage());
		}
	}

	CertInfo loadEntry(String password, byte[] certBytes)
	{
		entries = new Vector();
		read(password, certBytes);
		// Null, "" and "*" choose by private key. Any other subject is matched against each entry
		// in store order.
		boolean any = subject == null || subject.equals("*") || subject.length() == 0;
		for (int i = 0; i < entries.size(); i++)
		{
			if (any ? entry(i).key != null : matches(i))
				return info(current = i);
		}
		// When no entry has a private key, any of those subjects falls back to the first entry.
		if (any && entries.size() > 0)
			return info(current = 0);
		// An empty store fails here even for "*".
		throw new StoreException(273, "No certificate matches the subject " + subject + ".");
	}

	CertInfo loadAlias(String alias, String password)
	{
		// The alias replaces the subject, so later matching goes by this alias.
		subject = alias;
		return loadEntry(password, new byte[0]);
	}

	private boolean matches(int i)
	{
		StoredEntry e = entry(i);
		String dn = info(i).getSubjectDn();
		if (subject.equalsIgnoreCase(e.alias) || subject.equalsIgnoreCase(dn))
			return true;
		// The DN is split at ", ". Each part is compared whole (CN=name) and by its text after '='
		// (name). A part without '=' is compared whole both times.
		String[] parts = ByteUtil.splitString(dn, ", ");
		for (int k = 0; k < parts.length; k++)
			if (subject.equalsIgnoreCase(parts[k]) || subject.equalsIgnoreCase(parts[k].substring(parts[k].indexOf('=') + 1)))
				return true;
		return false;
	}

	protected StoredEntry entry(int id)
	{
		return (StoredEntry) entries.get(id);
	}

	private CertInfo info(int id)
	{
		return new CertInfo(id, entry(id).chain.length > 0 ? entry(id).chain[0] : null);
	}

	void remove(int id)
	{
		// The entry is replaced, not deleted, so the ids of later entries keep their places.
		entries.set(id, new StoredEntry());
	}

	Certificate[] getCertificates(int id)
	{
		return entry(id).chain;
	}

	KeyStoreCertificate[] getChain(int id)
	{
		X509Certificate[] chain = entry(id).chain;
		KeyStoreCertificate[] certs = new KeyStoreCertificate[chain.length];
		for (int i = 0; i < chain.length; i++)
			certs[i] = new KeyStoreCertificate(10, new CertInfo(0, chain[i]).getEncoded(), "", "");
		return certs;
	}

	boolean hasPrivateKey(int id)
	{
		return entry(id).key != null;
	}

	PrivateKey getPrivateKey(int id, String alias)
	{
		return entry(id).key;
	}

	String getPrivateKeyString(int id)
	{
		// Base64 of the key's encoded form, or "" when the entry holds no private key.
		return hasPrivateKey(id) ? ByteUtil.base64Encode(entry(id).key.getEncoded(), 0, entry(id).key.getEncoded().length, false, 0) : "";
	}

	String getPrivateKeyPem(int id, String alias)
	{
		return hasPrivateKey(id) ? ByteUtil.toText(ByteUtil.encodePem(entry(id).key.getEncoded(), "PRIVATE KEY")) : "";
	}

	X509Certificate getX509Certificate()
	{
		// null before an entry is chosen, or when the chosen entry has no certificate.
		return current < 0 || entry(current).chain.length == 0 ? null : entry(current).chain[0];
	}

	PublicKey getPublicKey(String password, byte[] certBytes)
	{
		return getX509Certificate() == null ? null : getX509Certificate().getPublicKey();
	}

	String getPublicKeyPem(String password, byte[] certBytes)
	{
		PublicKey key = getPublicKey(password, certBytes);
		return key == null ? "" : ByteUtil.toText(ByteUtil.encodePem(key.getEncoded(), "PUBLIC KEY"));
	}

	/**
	 * -1: the certificate's key algorithm tells.
	 */
	int getKeyType()
	{
		return -1;
	}
}
