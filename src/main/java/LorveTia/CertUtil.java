package LorveTia;

/**
 * Certificate text forms. mode 1 gives certificates as XML (X509Data), else as PEM.
 */
class CertUtil
{
	/**
	 * One static setting shared by every caller.
	 */
	static int mode = 0;

	/**
	 * The subject alternative names, such as "DNS:example.com, email:a@example.com".
	 */
	static String decodeSubjectAltNames(byte[] b)
	{
		GeneralNames names = new GeneralNames();
		names.decode(b);
		String s = "";
		for (int i = 0; i < names.size(); i++)
		{
			GeneralName name = (GeneralName) names.get(i);
			// Names without a text value are left out.
			if (name.value != null)
				s += (s.length() > 0 ? ", " : "") + name.getKind() + ":" + name.value;
		}
		return s;
	}

	/**
	 * The names of a comma-separated list, each a kind and a value ("DNS:example.com"); a value
	 * alone is an email address when it has an @, else a DNS name.
	 */
	static GeneralNames encodeSubjectAltNames(String s)
	{
		GeneralNames names = new GeneralNames();
		// Empty parts are kept: "a.com," gives a DNS name with an empty value.
		String[] parts = ByteUtil.splitString(s, ",");
		for (int i = 0; i < parts.length; i++)
		{
			String part = parts[i].trim();
			int colon = part.indexOf(':');
			String kind = colon > 0 ? part.substring(0, colon) : part.indexOf('@') > 0 ? "email" : "DNS";
			GeneralName name = new GeneralName();
			name.value = colon > 0 ? part.substring(colon + 1) : part;
			// KINDS and TAGS pair up by index. The match ignores case; a tag still 0 afterwards
			// means no kind matched.
			for (int k = 0; k < GeneralName.KINDS.length; k++)
				if (GeneralName.KINDS[k].equalsIgnoreCase(kind))
					name.tag = GeneralName.TAGS[k];
			if (name.tag == 0)
				throw new StoreException(202, "Unknown kind of subject alternative name: " + kind + ".");
			try
			{
				// Tag 0x87 takes address bytes, 4 or 16. A host name given here is looked up
				// instead of rejected.
				name.data = name.tag == 0x87 ? java.net.InetAddress.getByName(name.value).getAddress() : ByteUtil.toBytes(name.value);
			}
			catch (java.net.UnknownHostException e)
			{
				throw new StoreException(202, "Not an IP address: " + name.value + ".");
			}
			names.elements.add(name);
		}
		return names;
	}

	/**
	 * The certificate in PEM form, after the private key when withKey is set.
	 */
	static String toPem(KeyStoreCertificate cert, boolean withKey)
	{
		// The key comes before the certificate; without withKey only the certificate is given.
		String s = withKey ? cert.getPrivateKeyPem() : "";
		return s + ByteUtil.toText(ByteUtil.encodePem(cert.getRawCertificate(), "CERTIFICATE"));
	}
}
