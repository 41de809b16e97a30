package LorveTia;

import java.security.GeneralSecurityException;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-MD5 under a key, as a CRAM-MD5 answer takes it.
 */
class KeyedDigest
{
	/**
	 * Kept as given, so changes to the caller's array change the key.
	 */
	private final byte[] key;

	KeyedDigest(byte[] key)
	{
		this.key = key;
	}

	byte[] compute(byte[] data) throws ApiException
	{
		try
		{
			Mac mac = Mac.getInstance("HmacMD5");
			// HMAC pads a key with zeros, so an empty key is the same as one zero byte, which the
			// key spec takes.
			mac.init(new SecretKeySpec(key.length == 0 ? new byte[1] : key, "HmacMD5"));
			return mac.doFinal(data);
		}
		catch (GeneralSecurityException e)
		{
			// Any JCE failure, such as no HmacMD5 provider, is reported as code 700.
			throw new ApiException(700, e.getMessage());
		}
	}
}
