package LorveTia;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A PKCS #12 (PFX) file (type 6) or its bytes (type 7), or a certificate, PEM or DER, in a file
 * (type 8) or bytes (types 9 and 10). A PFX is read through the PKCS #7 and PKCS #12 structures:
 * its MAC is checked with the password, its encrypted contents and shrouded keys are opened with
 * the password (PKCS #12 triple DES, or PBES2 with PBKDF2 and AES or triple DES), and each key
 * is paired with the certificate of the same local key id; the friendly name is the alias.
 */
class Pkcs12Handler extends KeyStoreHandler
{
	/**
	 * Each row maps an OID to a hash name; a digest OID and its HMAC OID give the same name.
	 */
	private static final String[][] HASHES = { { "1.3.14.3.2.26", "SHA1" }, { "2.16.840.1.101.3.4.2.1", "SHA256" },
		{ "2.16.840.1.101.3.4.2.2", "SHA384" }, { "2.16.840.1.101.3.4.2.3", "SHA512" }, { "1.2.840.113549.2.7", "SHA1" },
		{ "1.2.840.113549.2.9", "SHA256" }, { "1.2.840.113549.2.10", "SHA384" }, { "1.2.840.113549.2.11", "SHA512" } };
	/**
	 * Rows are OID, cipher name and key length in bytes.
	 */
	private static final String[][] CIPHERS = { { "2.16.840.1.101.3.4.1.2", "AES", "16" }, { "2.16.840.1.101.3.4.1.22", "AES", "24" },
		{ "2.16.840.1.101.3.4.1.42", "AES", "32" }, { "1.2.840.113549.3.7", "3DES", "24" } };

	protected void read(String password, byte[] certBytes)
	{
		byte[] store = readStore();
		// Types 8 and above hold only certificates, so the entry has a chain and no key.
		if (storeType >= 8)
		{
			StoredEntry e = new StoredEntry();
			e.chain = readCertificates(store);
			entries.add(e);
			return;
		}
		ExtensionBuffer pfx = new ExtensionBuffer(store);
		pfx.readTag();
		pfx.readLength();
		ContentHandler safe = new ContentHandler();
		new ContentInfoParser(safe).decode(pfx);
		// The MAC data is optional; without it the password is first tested when something is
		// decrypted.
		if (!pfx.atEnd())
		{
			SequenceWithOptionalTail mac = new SequenceWithOptionalTail();
			mac.decode(pfx);
			// The MAC covers the raw safe content, so it is checked before any bag is read.
			checkMac(mac, password, safe.data);
		}
		ContentInfoList list = new ContentInfoList();
		list.decode(safe.data);
		Hashtable certs = new Hashtable();
		Vector ids = new Vector();
		for (int i = 0; i < list.elements.size(); i++)
		{
			ContentInfo info = (ContentInfo) list.elements.get(i);
			RecordBase content = info.content.element;
			byte[] bags = content.data;
			// Encrypted ContentInfos are opened with the password; data ones are used as they are.
			if (content instanceof EncryptedDataParser)
				bags = decrypt(((EncryptedDataParser) content).algorithm, ((EncryptedDataParser) content).encryptedContent.data, password);
			SafeContents contents = new SafeContents();
			contents.decode(bags);
			for (int k = 0; k < contents.elements.size(); k++)
				readBag((SafeBag) contents.elements.get(k), password, certs, ids);
		}
		// readBag adds one local id per entry, in the same order, so index i pairs them.
		for (int i = 0; i < entries.size(); i++)
		{
			// Removing the matched certificate keeps it from becoming an entry of its own below.
			X509Certificate cert = (X509Certificate) certs.remove(ids.get(i));
			if (cert != null)
				entry(i).chain = new X509Certificate[] { cert };
		}
		// Certificates no key claimed become entries without a key; a Hashtable yields them in no
		// set order.
		for (java.util.Enumeration e = certs.elements(); e.hasMoreElements();)
		{
			StoredEntry entry = new StoredEntry();
			entry.chain = new X509Certificate[] { (X509Certificate) e.nextElement() };
			entries.add(entry);
		}
	}

	/**
	 * A key bag becomes an entry, its local key id added to ids; a certificate goes to certs under
	 * its local key id.
	 */
	private void readBag(SafeBag bag, String password, Hashtable certs, Vector ids)
	{
		RecordBase[] id = bag.getAttribute("1.2.840.113549.1.9.21");
		// Unsigned hex of the id bytes, so leading zero bytes do not count. A bag with no id gets
		// "bag" and a count, e.g. "bag0" for the first; hex never holds 'g', so these never match
		// a real id.
		String localId = id.length > 0 ? new BigInteger(1, id[0].data).toString(16) : "bag" + (certs.size() + ids.size());
		byte[] value = bag.bagValue.element.encode();
		String type = bag.bagId.value;
		if (type.equals("1.2.840.113549.1.12.10.1.3"))
		{
			ContentInfoElement certBag = new ContentInfoElement();
			certBag.decode(value);
			// Only the first certificate of the bag is kept; a later certificate with the same id
			// replaces it.
			certs.put(localId, readCertificates(certBag.content.element.data)[0]);
			return;
		}
		StoredEntry e = new StoredEntry();
		// The shrouded key bag is decrypted first, a plain key bag is parsed as it is, and any
		// other bag type is dropped.
		if (type.equals("1.2.840.113549.1.12.10.1.2"))
			value = decryptKey(value, password);
		else if (!type.equals("1.2.840.113549.1.12.10.1.1"))
			return;
		e.key = new RsaPrivateKeyParser(value, password).getPrivateKey();
		RecordBase[] name = bag.getAttribute("1.2.840.113549.1.9.20");
		if (name.length > 0)
			e.alias = new String(name[0].data, StandardCharsets.UTF_16BE);
		entries.add(e);
		ids.add(localId);
	}

	/**
	 * Checks the MAC of the authenticated safe, keyed from the password.
	 */
	private static void checkMac(SequenceWithOptionalTail mac, String password, byte[] content)
	{
		ExtensionBuffer info = new ExtensionBuffer(mac.head.data);
		EncodedSequence algorithm = new EncodedSequence();
		algorithm.decode(info);
		byte[] digest = info.readBytes();
		String hash = lookup(HASHES, algorithm.header.value)[1];
		try
		{
			KeyedHashAlgorithm hmac = DigestUtil.createMac("HMAC" + hash);
			// The MAC key is as long as the stored digest (e.g. 20 bytes for SHA1), uses purpose
			// id 3, and the iteration count defaults to 1.
			DigestUtil.initMac(hmac, derive(hash, password, mac.body.data, mac.tail.isPresent() ? mac.tail.value : 1, 3, digest.length));
			hmac.update(content, 0, content.length);
			// A mismatch is reported as an incorrect password.
			if (!Arrays.equals(DigestUtil.finishMac(hmac), digest))
				throw new DataFormatException(280, "Error decoding key: password was incorrect.");
		}
		catch (CryptoException e)
		{
			throw new StoreException(273, e.getMessage());
		}
	}

	/**
	 * The key that an EncryptedPrivateKeyInfo holds, decrypted with the password.
	 */
	static byte[] decryptKey(byte[] der, String password)
	{
		KeyedPairEncoder info = new KeyedPairEncoder();
		info.decode(der);
		EncodedSequence algorithm = new EncodedSequence();
		// The prefix is re-encoded so the AlgorithmIdentifier can be decoded on its own.
		algorithm.decode(info.prefix.encode());
		return decrypt(algorithm, info.suffix.data, password);
	}

	/**
	 * Decrypts what the algorithm (with its parameters) encrypted under the password.
	 */
	static byte[] decrypt(EncodedSequence algorithm, byte[] data, String password)
	{
		ExtensionBuffer params = new ExtensionBuffer(algorithm.trailer.data);
		try
		{
			String[] cipher;
			byte[] key, iv;
			// PKCS #12 triple DES: SHA-1 derivation gives a 24-byte key with id 1 and an 8-byte IV
			// with id 2 from the same salt and count.
			if (algorithm.header.value.equals("1.2.840.113549.1.12.1.3"))
			{
				byte[] salt = params.readBytes();
				int count = params.readLength();
				cipher = new String[] { "", "3DES" };
				key = derive("SHA1", password, salt, count, 1, 24);
				iv = derive("SHA1", password, salt, count, 2, 8);
			}
			else if (algorithm.header.value.equals("1.2.840.113549.1.5.13"))
			{
				// PBES2 parameters: the key derivation first, then the encryption scheme.
				EncodedSequence kdf = new EncodedSequence();
				EncodedSequence scheme = new EncodedSequence();
				kdf.decode(params);
				scheme.decode(params);
				ExtensionBuffer p = new ExtensionBuffer(kdf.trailer.data);
				Pbkdf2Generator generator = new Pbkdf2Generator();
				generator.setSalt(p.readBytes());
				generator.setIterations(p.readLength());
				// An optional INTEGER (tag 2) key length is skipped; the length comes from the
				// cipher table instead.
				if (p.peekTag() == 2)
					p.readBytes();
				EncodedSequence prf = new EncodedSequence();
				// With no PRF given, this OID maps to SHA1 in HASHES, so HMAC-SHA1 is used.
				prf.header.value = "1.2.840.113549.2.7";
				if (!p.atEnd())
					prf.decode(p);
				cipher = lookup(CIPHERS, scheme.header.value);
				generator.setAlgorithm("HMAC" + lookup(HASHES, prf.header.value)[1]);
				generator.setPassword(ByteUtil.toBytes(password));
				// The table holds bytes and the generator takes bits, e.g. "32" becomes 256.
				generator.setKeyLength(8 * Integer.parseInt(cipher[2]));
				key = generator.deriveKey();
				// The scheme's parameters are used whole as the IV.
				iv = scheme.trailer.data;
			}
			else
				throw new StoreException(273, "Unsupported encryption algorithm: " + algorithm.header.value + ".");
			// Both branches leave the cipher name at index 1.
			return SymmetricAlgorithm.getInstance(cipher[1]).createDecryptor(key, iv).transformFinalBlock(data, 0, data.length);
		}
		catch (ConnectorException e)
		{
			// Any ConnectorException while decrypting is reported as an incorrect password.
			throw new DataFormatException(280, "Error decoding key: password was incorrect.");
		}
	}

	private static String[] lookup(String[][] table, String oid)
	{
		for (int i = 0; i < table.length; i++)
			if (table[i][0].equals(oid))
				return table[i];
		// An OID missing from the table ends the read with code 273.
		throw new StoreException(273, "Unsupported algorithm: " + oid + ".");
	}

	/**
	 * The PKCS #12 key derivation (RFC 7292, appendix B.2): n bytes for the purpose id (1 key,
	 * 2 IV, 3 MAC key) from the password (as a BMPString with its terminating zero) and the salt.
	 */
	static byte[] derive(String hash, String password, byte[] salt, int count, int id, int n) throws CryptoException
	{
		HashAlgorithm h = DigestUtil.createDigest(hash);
		// u is the digest size and v the block size in bytes: 64, or 128 for digests over 32 bytes
		// (SHA384, SHA512).
		int u = h.hashSize / 8;
		int v = u > 32 ? 128 : 64;
		// e.g. password "ab" gives 6 bytes: two UTF-16 characters and the two-byte terminator.
		byte[] pw = (password + "\0").getBytes(StandardCharsets.UTF_16BE);
		byte[] d = new byte[v];
		Arrays.fill(d, (byte) id);
		// Salt and password are each repeated to a multiple of v; e.g. an 8-byte salt and 6-byte
		// password with v 64 give s 64, p 64 and 128 bytes in all. An empty salt gives s 0.
		int s = v * ((salt.length + v - 1) / v), p = v * ((pw.length + v - 1) / v);
		byte[] in = new byte[s + p];
		for (int i = 0; i < s; i++)
			in[i] = salt[i % salt.length];
		for (int i = 0; i < p; i++)
			in[s + i] = pw[i % pw.length];
		byte[] out = new byte[n];
		// Each round gives u bytes; e.g. n 24 with SHA1 (u 20) takes two rounds, the second giving
		// 4 bytes.
		for (int off = 0; off < n; off += u)
		{
			h.reset();
			h.update(d, 0, v);
			h.update(in, 0, in.length);
			byte[] a = DigestUtil.finishDigest(h);
			// The first hash counts as one iteration, so a count of 1 or less hashes once.
			for (int r = 1; r < count; r++)
			{
				h.reset();
				a = h.digest(a);
			}
			System.arraycopy(a, 0, out, off, Math.min(u, n - off));
			// Each v-byte block of in gets the hash (repeated to v bytes) plus 1 added as a
			// big-endian number; carry past the top byte is dropped.
			for (int j = 0; j < in.length; j += v)
			{
				int carry = 1;
				for (int k = v - 1; k >= 0; k--)
				{
					carry += (in[j + k] & 0xff) + (a[k % u] & 0xff);
					in[j + k] = (byte) carry;
					carry >>>= 8;
				}
			}
		}
		return out;
	}
}
