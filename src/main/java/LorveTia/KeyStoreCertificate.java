package LorveTia;

import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Vector;

/**
  * Represents a digital certificate, either loaded from a store or resource or created new.
  */
public class KeyStoreCertificate extends CloneableRecord {
	private static final byte[] EMPTY = ByteConsts.EMPTY;

	// Bits representing key purposes:
	//     digitalSignature        (0),
	//     nonRepudiation          (1),
	//     keyEncipherment         (2),
	//     dataEncipherment        (3),
	//     keyAgreement            (4),
	//     keyCertSign             (5),
	//     cRLSign                 (6),
	//     encipherOnly            (7)
	protected static final int[] KEY_USAGE_BITS = { 128,64,32,16,8,4,2,1 };
	/**
	 * Index i here names the bit set in KEY_USAGE_BITS[i]; the two arrays must stay the same
	 * length and order, since setKeyUsage and getKeyUsageNames pair them by index.
	 */
	protected static final String[] KEY_USAGE_NAMES = {
		"Digital Signatures",
		"Key Authentication",
		"Key Encryption",
		"Data Encryption",
		"Key Agreement",
		"Certificate Signing",
		"Key Signing",
		"Encryption Only" };

	/**
	 * certBytes, storeBytes and the string fields are never null after construction, so handlers
	 * can read their lengths without null checks.
	 */
	private byte[] certBytes = EMPTY;
	private byte[] storeBytes = ByteUtil.toBytes("MY");
	private String alias = "";
	private String loadedPassword = "";
	private String provider = "";
	private String password = "";
    /**
     * -1 means the key type has not been worked out yet; getKeyType replaces it on first call.
     */
    private int cachedKeyType = -1;

	private int storeType = 0;
	private CertInfo certInfo = null;
	private Vector extensions = null;

	private KeyStoreHandler storeHandler = null;
	private boolean newCertificate = false;
	private boolean loaded = false;

	public KeyStoreCertificate() {
		super();
		newCertificate = true;
		this.certInfo = new CertInfo();
	}

	/**
	  * Instantiates a new certificate object and loads the certificate from a specified store or resource.
	  *
	  * @param storeType  The type of resource from which the certificate should be loaded.
	  * @param storeBytes  Raw function dependent data representing a store, file or resource from which
	  *                    the certificate should be loaded.
	  * @param alias  An alphanumeric string that uniquely identifies a certificate in the specified resource.
	  * @param password  A password needed to read data from the specified resource.
	  * @param certBytes  Certificate data.
	  */
	public KeyStoreCertificate(int storeType, byte[] storeBytes, String alias, String password, byte[] certBytes) {
		// The no-argument constructor runs first to create an empty CertInfo, and then the new
		// flag is cleared because this instance is being loaded.
		this();
		newCertificate = false;
		load(storeType, storeBytes, alias, password, certBytes);
	}

	/**
	  * Instantiates a new certificate object and loads the certificate from a specified store or resource.
	  *
	  * @param storeType  The type of resource from which the certificate should be loaded.
	  * @param storeBytes  Raw function dependent data representing a store, file or resource from which
	  *                    the certificate should be loaded.
	  * @param alias  An alphanumeric string that uniquely identifies a certificate in the specified resource.
	  * @param password  A password needed to read data from the specified resource.
	  */
	public KeyStoreCertificate(int storeType, byte[] storeBytes, String alias, String password) {
		this(storeType, storeBytes, alias, password, EMPTY);
	}

	/**
	  * Instantiates a new certificate object and loads the certificate from a specified store or resource.
	  *
	  * @param storeType  The type of resource from which the certificate should be loaded.
	  * @param storeName  A string value representing a store, file or resource from which the certificate
	  *                    should be loaded.
	  * @param alias  An alphanumeric string that uniquely identifies a certificate in the specified resource.
	  * @param password  A password needed to read data from the specified resource.
	  */
	public KeyStoreCertificate(int storeType, String storeName, String alias, String password) {
		this(storeType, ByteUtil.toBytes(storeName), alias, password, EMPTY);
	}

	/**
	  * Instantiates a new certificate object and loads the certificate from a specified store or resource.
	  *
	  * @param storeType  The type of resource from which the certificate should be loaded.
	  * @param storeName  A string value representing a store, file or resource from which the certificate
	  *                    should be loaded.
	  * @param alias  An alphanumeric string that uniquely identifies a certificate in the specified resource.
	  * @param certBytes  Certificate data.
	  */
	public KeyStoreCertificate(int storeType, String storeName, String alias, byte[] certBytes) {
		this(storeType, ByteUtil.toBytes(storeName), alias, "", certBytes);
	}

	/**
	  * Instantiates a new certificate object and loads the certificate from a specified store or resource.
	  *
	  * @param storeType  The type of resource from which the certificate should be loaded.
	  * @param storeBytes  Raw function dependent data representing a store, file or resource from which
	  *                    the certificate should be loaded.
	  * @param alias  An alphanumeric string that uniquely identifies a certificate in the specified resource.
	  * @param certBytes  Certificate data.
	  */
	public KeyStoreCertificate(int storeType, byte[] storeBytes, String alias, byte[] certBytes) {
		this(storeType, storeBytes, alias, "", certBytes);
	}

	/**
	  * Instantiates a new certificate object and loads it from the provided raw store data
	  * (store type 9, any password).
	  *
	  * @param storeBytes  Raw store data.
	  */
	public KeyStoreCertificate(byte[] storeBytes) {
		// Store type 9 with the raw bytes; the "*" password is handed to the handler as is.
		this(9, storeBytes, "", "*", EMPTY);
	}

	/**
	  * Instantiates a new certificate object and loads it from the named store
	  * (store type 8, any password).
	  *
	  * @param storeName  The name of the store.
	  */
	public KeyStoreCertificate(String storeName) {
		this(8, ByteUtil.toBytes(storeName), "", "*", EMPTY);
	}

	///////////////////////////////////////////////////////////////
// Worker Methods
///////////////////////////////////////////////////////////////
	// Load a cert from a store.
	private void load(int storeType, byte[] storeBytes, String alias, String password, byte[] certBytes) {
		this.storeType = storeType;
		this.storeBytes = ByteUtil.copyBytes(storeBytes);
		// The provider is set to the alias, so the handler built next is initialised with the
		// alias as its provider.
		this.provider = alias;
		this.password = password;
		this.certBytes = ByteUtil.copyBytes(certBytes);
		this.alias = alias;
		// The handler must exist before loadEntry below, and it may replace certBytes for some
		// store types, so it runs before certBytes is read.
		initStoreHandler();

		// This passes this.certBytes, so bytes that initStoreHandler copied from the store are used.
		certInfo = storeHandler.loadEntry(password, this.certBytes);
		loadedPassword = password;
		loaded = true;
	}

	private void initStoreHandler() {
		// Order matters: types 11 and 12 are checked before the ">= 6" branch, and
		// Platform.forcePem overrides every type except these two.
		if (storeType == 11 || storeType == 12) {
			storeHandler = new CryptoApiHandler();

		} else if (Platform.forcePem || storeType == 5 || storeType == 4) {
			storeHandler = new PemHandler();

		} else if (storeType >= 6) {
			storeHandler = new Pkcs12Handler();
			// For Pkcs12 stores other than types 6 and 8, non-empty store data is treated as the
			// certificate itself.
			if (storeBytes.length > 0 && storeType != 6 && storeType != 8)
				certBytes = ByteUtil.copyBytes(storeBytes);

		} else if (storeType == 3 || storeType == 2) {
			storeHandler = new JksHandler();

		} else {
			// Types below 2 and any other unmatched values are rejected before the handler is
			// used.
			throw new StoreException(271, "Store type not supported.");
		}

		storeHandler.init(storeType, storeBytes, provider);
	}

	/**
	  * Reloads the certificate from the currently defined key store using a new alias and password.
	  *
	  * @param alias  An alphanumeric string that uniquely identifies the desired certificate in the store.
	  * @param password  A password needed to read data from the store.
	  */
	public void loadCertificate(String alias, String password) {
		// This needs a handler from an earlier load or setter; without one, storeHandler is null
		// and the call throws.
		certInfo = storeHandler.loadAlias(alias, password); // Load alias
		// What was read from the old entry no longer holds.
		this.alias = alias;
		extensions = null;
		certBytes = EMPTY;
		cachedKeyType = -1;
	}

	/**
	  * Gets the raw underlying certificate fields.
	  */
	public CertInfo getCertInfo() { return certInfo; }

	/**
	  * Removes certificate data from the key container, if any.
	  */
	public void removeKey() {
		if (certInfo != null)
			storeHandler.remove(certInfo.getId());
	}

/**
  * Returns true if this object was instantiated from scratch and not loaded from storage.
  */
	public boolean isNew() {
		return newCertificate;
	}

	/**
	  * Sets the flag indicating that this object is or is not a new certificate.
	  */
	public void setNew(boolean newCertificate) {
		this.newCertificate = newCertificate;
	}

///////////////////////////////////////////////////////////////
	// Accessors
	///////////////////////////////////////////////////////////////
	/**
	  * Gets the raw store data associated with the certificate.
	  */
	public byte[] getStoreBytes() { return storeBytes; }

	/**
	  * Gets the provider of the certificate.
	  */
	public String getProvider() { return provider; }

	/**
	  * Gets the hint for the type of store containing the certificate.
	  */
	public int getStoreType() { return storeType; }

	/**
	  * Sets the hint for the type of store containing the certificate. This field may only be set
	  * if the certificate is not already loaded and initialized.
	  */
	public void setStoreType(int storeType) {
		// Every setter below refuses changes once loaded is true, because certInfo was built from
		// the earlier settings.
		if (loaded)
			throw new StoreException(290, "This field cannot be set if a certificate is already loaded.");

		this.storeType = storeType; }

	/**
	  * Sets raw store data associated with the certificate. This field may only be set if the certificate
	  * is not already loaded and initialized.
	  */
	public void setStoreBytes(byte[] bytes) {
		if (loaded)
			throw new StoreException(290, "This field cannot be set if a certificate is already loaded.");

		storeBytes = ByteUtil.copyBytes(bytes);	}

	/**
	  * Sets the provider for the certificate. This field may only be set if the certificate is not
	  * already loaded and initialized.
	  */
	public void setProvider(String provider) {
		if (loaded)
			throw new StoreException(290, "This field cannot be set if a certificate is already loaded.");

		this.provider = provider;
		// Setting the provider also overwrites the alias and rebuilds the handler with the current
		// store type and bytes.
		alias = provider;
		initStoreHandler();
	}

	/**
	  * Sets the password for the certificate. This field may only be set if the certificate is not
	  * already loaded and initialized. Setting the password loads the certificate from the
	  * designated store.
	  */
	public void setPassword(String password) {
		if (loaded)
			throw new StoreException(290, "This field cannot be set if a certificate is already loaded.");

		this.password = password;
		if (storeHandler == null)
			initStoreHandler();

		// Any password sets loaded, even one that matches no entry, so the other setters stop
		// working after this call.
		certInfo = storeHandler.loadEntry(password, certBytes);
		loaded = true;
	}

	/**
	  * Loads certificate data from raw file contents. This field may only
	  * be set if the certificate is not already loaded and initialized.
	  */
	public void loadFromBytes(byte[] bytes) {
		if (loaded)
			throw new StoreException(290, "This field cannot be set if a certificate is already loaded.");

		// Without a handler from setProvider or setPassword, one is built from the current settings.
		if (storeHandler == null)
			initStoreHandler();
		certBytes = ByteUtil.copyBytes(bytes);
		certInfo = storeHandler.loadEntry(password, bytes);
		loaded = true;
	}

	/**
	  * Gets the certificates stored for this certificate's entry.
	  */
	public Certificate[] getCertificates() {
		if (storeHandler == null)
			return null;
		else
			return storeHandler.getCertificates(certInfo.getId());
	}

	/**
	  * Returns an array of certificates that represents the certificate chain of this certificate.
	  */
	public KeyStoreCertificate[] getChain() {
		if (storeHandler == null)
			return null;
		else {
			try {
				return storeHandler.getChain(certInfo.getId());

			} catch (Exception e) {
				throw new StoreException(274, "Unable to retrieve certificate chain: " + StoreException.getMessageOf(e));
			}
		}
	}

	/**
	  * Sets the alias name for the certificate.
	  */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	  * Gets the certificate alias name.
	  */
	public String getAlias() { return alias != null ? alias : ""; }

	// Get encoded data for the certificate: the XML data or the PEM bytes, depending on the
	// current cert mode.
	public byte[] getEncoded() {
		if (CertUtil.mode == 1)
			return getDataBytes();
		else
			return getPemBytes();
	}

	/**
	  * Gets raw certificate data, PEM encoded unless the store type keeps the raw form.
	  */
	public byte[] getPemBytes() {
		if (certBytes == null || certBytes.length == 0) {
			byte[] b = getRawCertificate();
			// Types 13 and 10 keep the DER bytes as they are. For other types the bytes are
			// wrapped as a PEM "CERTIFICATE", and the result is cached in certBytes.
			if (storeType == 13 || storeType == 10)
				certBytes = b;
			else {
				if (b.length > 0)
					certBytes = ByteUtil.encodePem(b, "CERTIFICATE");
			}
		}

		return certBytes;
	}

	/**
	  * Gets raw certificate data in XML format.
	  */
	public byte[] getDataBytes()
		{ return encodeData(true); }


	/**
	  * Gets certificate data as an X509Data XML element, or in PEM form when no binary
	  * certificate is available.
	  */
	public byte[] encodeData(boolean chain) {
		byte[] b = null;

		if (certInfo == null)
			return EMPTY;

		b = getRawCertificate();

		String s = "";
		// When there are no binary certificate bytes, the key pair PEM is tried first, but only
		// when chain is true. If that is blank, the PEM without the private key is used.
		if (certInfo.isEncodedOnly() || b == null || b.length <= 0) {
			if (chain)
				s = getCertificatePem();
			if (ByteUtil.isBlank(s))
				s = getCertificatePemChain();

		} else {
			s = "<X509Data><X509Certificate>";
			// The DER bytes are base64 encoded in 72 character lines inside the X509Data element.
			s = s + ByteUtil.formatLines(ByteUtil.base64Encode(b, 0, b.length, true, 72));
			s = s + "</X509Certificate></X509Data>";
		}

		return ByteUtil.toBytes(s);
	}

	/**
	  * Gets raw certificate data in binary DER format.
	  */
	public byte[] getRawCertificate() {
		if (certInfo == null)
			return EMPTY;
		else
			return certInfo.getEncoded();
	}

	/**
	  * Gets a comma delimited list of subject alternate names using a human readable format.
	  */
	public String getSubjectAltNames() {
		String result = "";
		byte[] b = getExtension("2.5.29.17");
		if (b != null && b.length > 0) {
            GeneralNames names = new GeneralNames();
            names.decode(b);
			GeneralName gn = null;

			for (int i = 0; i < names.size(); i++) {
				gn = (GeneralName)names.get(i);
				if (gn.value != null) {
					if (result.length() > 0)
						result += ", ";
					result += gn.value;
				}
			}
		}
		return result;
	}

	/**
	  * Gets the subject alternate names in text form.
	  */
	public String getSubjectAltNamesText() {
		byte[] b = getExtension("2.5.29.17");
		if (b != null && b.length > 0)
			return CertUtil.decodeSubjectAltNames(b);
		else
			return "";
	}

	/**
	  * Sets the subject alternate names using a comma delimited list.
	  */
	public void setSubjectAltNames(String s) {
		setExtension("2.5.29.17", CertUtil.encodeSubjectAltNames(s).encode());
	}

	/**
	  * Gets the binary extension data for the specified object identifier.
	  */
	public byte[] getExtension(String oid) {
		// An absent extension gives an empty array, never null.
		byte[] result = EMPTY;
		if (extensions == null)
			getExtensions();

		if (extensions != null) {
			for (int i = 0; i < extensions.size(); i++) {
				CertExtension ext = (CertExtension)extensions.elementAt(i);
				if (oid.equals(ext.getOid()))
					return ext.getValue();
			}

		} else
			return result;

		return result;
	}

	/**
	  * Sets an extension in the certificate.
	  */
	public void setExtension(String oid, byte[] data) {
		// Extensions can only be changed on new certificates. An existing entry with the same OID
		// is replaced in place, and otherwise a non-critical entry is added.
		if (newCertificate) {
			if (extensions == null)
				getExtensions();

			// If certInfo gives no extension list, the new value is silently dropped.
			if (extensions != null) {
				for (int i = 0; i < extensions.size(); i++) {
					CertExtension ext = (CertExtension)extensions.elementAt(i);
					if (oid.equals(ext.getOid())) {
						ext.setValue(data);
						return;
					}
				}

				extensions.add(new CertExtension(oid, ByteUtil.copyBytes(data), false));
			}

		} else {
			throw new StoreException(202, "This property may not be set when a certificate is loaded.");
		}
	}

	/**
	  * Gets the extensions in the certificate.
	  */
	public Vector getExtensions() {
		if (extensions == null && certInfo != null)
			extensions = certInfo.getExtensions();
		return extensions;
	}

	/**
	  * Gets the extended key usage extension for the certificate as a comma delimited list of ids.
	  */
	public String getExtendedKeyUsage() {
		byte[] b = getExtension("2.5.29.37");
		if (b != null && b.length > 0) {
			try {
				// The outer ASN.1 wrapper is removed when present. If reading fails, the bytes are
				// decoded as they are.
				b = new ExtensionBuffer(b).readContent();
			} catch (Exception e) {
			}

			String s = "";
            KeyPurposeList ids = new KeyPurposeList();
            ids.decode(b);
			for (int i = 0; i < ids.size(); i++) {
				s = s + (s.length() > 0 ? ", " : "") + ((KeyPurposeId)ids.get(i)).value;
			}

			return s;
		} else {
			return "";
		}
	}

	/**
	  * Sets the extended key usage extension for the certificate as a comma delimited list of ids.
	  */
	public void setExtendedKeyUsage(String s) {
		if (newCertificate) {
            KeyPurposeList ids = new KeyPurposeList();
			String[] a = ByteUtil.splitString(s, ",");
			KeyPurposeId kp = null;
			for (int i = 0; i < a.length; i++) {
				String id = a[i].trim();
				kp = new KeyPurposeId();
				kp.value = id;
				ids.addPurpose(kp);
			}
			setExtension("2.5.29.37", ids.encode());

		} else {
			throw new StoreException(202, "This property may not be set when a certificate is loaded.");
		}
	}

	/**
	  * Gets the subject name for the certificate.
	  */
	public String getSubjectDn() {
		if (certInfo == null)
			return "";
		else
			return certInfo.getSubjectDn(); }

	/**
	  * Gets the issuer name for the certificate.
	  */
	public String getIssuerDn() {
		if (certInfo == null)
			return "";
		else
			return certInfo.getIssuerDn(); }

	/**
	  * Gets the serial name for the certificate.
	  */
	public String getSerialDn() {
		if (certInfo == null)
			return "";
		else
			return certInfo.getSerialDn(); }

	/**
	  * Gets the public key algorithm associated with the certificate.
	  */
	public String getKeyAlgorithm() {
		if (certInfo == null)
			return "";
		else
			return certInfo.getKeyAlgorithm(); }

	/**
	  * Gets the last password value that was used to open the certificate.
	  */
	public String getPasswordValue() { return loadedPassword; }

	/**
	  * Gets the signature algorithm associated with the certificate.
	  */
	public String getSignatureAlgorithm()
		{ if (certInfo == null) return ""; else return certInfo.getSignatureAlgorithm(); }

	/**
	  * Gets the private key in string form.
	  */
	public String getPrivateKeyString() {
		if (storeHandler == null)
			return "";
		else
			return storeHandler.getPrivateKeyString(certInfo.getId());
	}

	/**
	  * True if the certificate represents a private / public key pair.
	  */
	public boolean hasPrivateKey() {
		if (storeHandler == null)
			return false;
		else
			return storeHandler.hasPrivateKey(certInfo.getId());
	}

	public String getPrivateKeyEncoded() {
		if (CertUtil.mode == 1)
			return getCertificatePem();
		else
			return getPrivateKeyPem();
	}

	public String getPublicKeyEncoded() {
		if (CertUtil.mode == 1)
			return getCertificatePemChain();
		else
			return getPublicKeyPem();
	}

	// Get the private key in PEM format
	public String getPrivateKeyPem() {
		if (storeHandler == null)
			return "";
		else
			return storeHandler.getPrivateKeyPem(certInfo.getId(), alias);
	}

	/**
	  * Returns the public key in PEM format.
	  */
	public String getPublicKeyPem() {
		if (storeHandler == null)
			return "";
		else
			return storeHandler.getPublicKeyPem(password, certBytes);
	}

	/**
	  * Encodes the certificate together with its private key, or returns an empty string if
	  * there is no private key.
	  */
	public String getCertificatePem() {
		if (storeHandler != null && hasPrivateKey()) {
			return CertUtil.toPem(this, true);
		} else
			return "";
	}

	/**
	  * Encodes the certificate without its private key.
	  */
	public String getCertificatePemChain() {
		if (storeHandler == null)
			return "";
		else
			return CertUtil.toPem(this, false);
	}

	/**
	 * Codes returned: 0 means no handler or no algorithm name, 1 RSA, 2 DSA, and 255 any other
	 * algorithm. A non -1 value from the handler is used directly.
	 */
	public int getKeyType() {
		if (storeHandler == null)
			return 0;

		// The key type is determined once and then cached
		if (cachedKeyType == -1) {
			cachedKeyType = storeHandler.getKeyType();
			if (cachedKeyType == -1) {
				String algo = getKeyTypeName();

				if (algo == null || algo.length() == 0) {
					cachedKeyType = 0;

				} else if (algo.equals("RSA")) {
					cachedKeyType = 1;

				} else if (algo.equals("DSA")) {
					cachedKeyType = 2;

				} else {
					cachedKeyType = 255;
				}
			}
		}

		return cachedKeyType;
	}

	public String getKeyTypeName() {
		if (certInfo == null)
			return "";
		else
			return certInfo.getKeyTypeName();
	}

	public void setKeyAlgorithm(String s) {
		if (newCertificate) {
			if (certInfo != null)
				certInfo.setKeyAlgorithm(s);
		} else {
			throw new StoreException(202, "This property may not be set when a certificate is loaded.");
		}
	}

	/**
	  * Gets the certificate version.
	  */
	public int getVersion() {
		if (certInfo == null)
			return 0;
		else
			return certInfo.getVersion(); }

	/**
	  * Gets the serial number.
	  */
	public String getSerialNumber() {
		if (certInfo == null)
			return "";
		else
			return certInfo.getSerialNumber(); }

	/**
	  * Gets the certificate not before date.
	  */
	public String getNotBefore() {
		if (certInfo == null)
			return "";
		else
			return certInfo.getNotBefore(); }

	/**
	  * Gets the certificate not after date.
	  */
	public String getNotAfter()
		{ return certInfo.getNotAfter(); }

	/**
	  *  Gets the subject key identifier in text format.
	  */
	public String getSubjectKeyName()
		{ return certInfo.getSubjectKeyName(); }

	/**
	  * Gets the signature value in text format.
	  */
	public String getSignatureValue()
		{ return certInfo.getSignatureValue(); }

    /**
     * Each known bit found adds its name and is then cleared. Bits left over are shown as hex
     * after "Other Purposes". For example, 0xA0 gives "Digital Signatures, Key Encryption".
     */
    public String getKeyUsageNames() {
        int bits = getKeyUsageBits();
        String r = "";

        if (bits != 0) {
            for (int i = 0; i < KEY_USAGE_BITS.length; i++) {
                if ((bits & KEY_USAGE_BITS[i]) == KEY_USAGE_BITS[i]) {
                    if (r.length() > 0)
                        r += ", ";
                    r += KEY_USAGE_NAMES[i];
                }
                bits &= ~KEY_USAGE_BITS[i]; // Clear bit
            }
        }

        if (bits != 0) {
            if (r.length() > 0)
                r += ", ";
            r += "Other Purposes: " + ByteUtil.toHex(bits, 4);
        }

        return r;
    }

    public void setKeyUsage(String value) {
        if (newCertificate) {
            String[] parts = ByteUtil.splitString(value, ",");
            String part = "";
            int bits = 0;

            for (int i = 0; i < parts.length; i++) {
                part = parts[i].trim();
                for (int j = 0; j < KEY_USAGE_NAMES.length; j++) {
                    // The match is a case-insensitive substring test, so one part can set several
                    // bits if it contains several names.
                    if (ByteUtil.containsIgnoreCase(part, KEY_USAGE_NAMES[j]))
                        bits |= KEY_USAGE_BITS[j];
                }
            }

            setKeyUsageBits(bits);

        } else {
			throw new StoreException(202, "This property may not be set when a certificate is loaded.");
		}
    }

    public int getKeyUsageBits() {
        byte[] b = getExtension("2.5.29.15");

        if (b == null || b.length == 0)
            return 0;

        KeyUsageExtension ext = new KeyUsageExtension();
        ext.decode(b);

        // Only the low 8 bits are kept, so bits from a second byte are dropped.
        return ByteUtil.readBits(ext.bits, 0, ext.bits.length) & 0xff;
    }

    public void setKeyUsageBits(int bits) {
        if (newCertificate) {
            // A value of zero or below removes the key usage extension; it does not write an empty
            // one.
            if (bits > 0) {
                KeyUsageExtension ext = new KeyUsageExtension();
                ext.bits = ByteUtil.intToBytes(bits, 2);
                setExtension("2.5.29.15", ext.encode());

            } else {
                if  (extensions == null)
                    getExtensions();

                if (extensions != null) {
                    for (int i = 0; i < extensions.size(); i++) {
                        CertExtension ext = (CertExtension)extensions.elementAt(i);
                        if ("2.5.29.15".equals(ext.getOid())) {
                            extensions.removeElementAt(i);
                            return;
                        }
                    }
                }
            }

        } else {
			throw new StoreException(202, "This property may not be set when a certificate is loaded.");
        }
    }

    public String getKeyIdentifier() {
        if (certInfo == null)
            return "";
        else
            return certInfo.getKeyIdentifier();
    }

	/**
	  * A java.security.PrivateKey instance associated with the certificate for use with
	  * Java API calls.
	  */
	public PrivateKey getPrivateKey() {
		if (storeHandler == null)
			return null;
		else
			return storeHandler.getPrivateKey(certInfo.getId(), alias);
	}

	/**
	  * A java.security.PublicKey instance associated with the certificate for use with
	  * Java API calls.
	  */
	public PublicKey getPublicKey() {
		if (storeHandler == null)
			return null;
		else
			return storeHandler.getPublicKey(password, certBytes);
	}

	private RSAPrivateKey getRsaPrivateKey() {
		PrivateKey key = getPrivateKey();
		if (key instanceof RSAPrivateKey)
			return (RSAPrivateKey)key;
		else
			throw new StoreException(0, "Private key found with algorithm other than RSA.");
	}

	/**
	  * Gets the private exponent number for the certificate.
	  */
	public byte[] getPrivateExponent() {
		return getRsaPrivateKey().getPrivateExponent().toByteArray();
	}

	/**
	  * Gets the modulus number of the RSA private key.
	  */
	public byte[] getModulus() { return getRsaPrivateKey().getModulus().toByteArray(); }

	/**
	  * Returns the X509Certificate instance associated with this certificate.
	  */
	public X509Certificate getX509Certificate() {
		if (storeHandler == null)
			return null;
		else
			return storeHandler.getX509Certificate();
	}

	/**
	  * Gets a colon delimited fingerprint of the DSA or RSA public key, built from the public
	  * key in Secure Shell (SSH) key format.
	  */
	public String getSshPublicKey() {
		String result = "";
		try {

			SshKeyWriter writer = new SshKeyWriter();
			PublicKey key = getPublicKey();
			// When the handler gives no key object, the public key PEM is parsed again through a
			// store type 9 certificate.
			if (key == null && getPublicKeyPem().length() > 0)
				key = (new KeyStoreCertificate(ByteUtil.pemToBytes(getPublicKeyPem()))).getPublicKey();

			if (key != null) {
				// The SSH blob holds the algorithm name and then the key numbers in order: e then
				// n for RSA, and p, q, g, y for DSA.
				if (getKeyType() == 1) {
					RSAPublicKey k = (RSAPublicKey)key;
					if (k == null && getPublicKeyPem().length() > 0)
						k = (RSAPublicKey)(new KeyStoreCertificate(ByteUtil.pemToBytes(getPublicKeyPem()))).getPublicKey();

					if (k != null) {
						writer.writeString("ssh-rsa"); // Algorithm
						writer.writeBytes(k.getPublicExponent().toByteArray());
						writer.writeBytes(k.getModulus().toByteArray());
					}

				} else if (getKeyType() == 2) {
					DSAPublicKey k = (DSAPublicKey)key;
					if (k != null) {
						writer.writeString("ssh-dss"); // Algorithm
						writer.writeBytes(k.getParams().getP().toByteArray());
						writer.writeBytes(k.getParams().getQ().toByteArray());
						writer.writeBytes(k.getParams().getG().toByteArray());
						writer.writeBytes(k.getY().toByteArray());
					}
				}
			}

			if (writer.size() > 0) {
				// Get colon delimited text form of public key fingerprint
				int i = 0;
				// Each loop step reads two characters, so the tagged output must have an even
				// length, or b[i++] goes past the end.
				byte[] b = ByteUtil.tagged(8, ByteUtil.tagged(6, writer.toByteArray()));
				while (i < b.length) {
					result += (char)b[i++];
					result += (char)b[i++];

					if (i < b.length)
						result += ":";
				}
			}

		} catch (StoreException e) {}

		return result;
	}

	/**
	 * The default clone is shallow, so the copy shares certInfo, the handler and the byte arrays.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
