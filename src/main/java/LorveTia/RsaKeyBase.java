package LorveTia;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPrivateKeySpec;

/**
 * The numbers of an RSA private key, as a key reader finds them, and the key they make.
 */
class RsaKeyBase
{
	BigInteger modulus;
	BigInteger publicExponent;
	BigInteger privateExponent;
	BigInteger prime1;
	BigInteger prime2;
	BigInteger exponent1;
	BigInteger exponent2;
	BigInteger coefficient;
	String password = "";
	String comment = "";

	void setPassword(String password)
	{
		this.password = password;
	}

	void setComment(String comment)
	{
		this.comment = comment;
	}

	/**
	 * The key for java.security: with all its numbers (CRT form), else the modulus and private
	 * exponent.
	 */
	PrivateKey getPrivateKey()
	{
		try
		{
			// The CRT form is chosen only by a non-null coefficient, so the other CRT numbers must
			// then be set too.
			return KeyFactory.getInstance("RSA").generatePrivate(coefficient == null ? new RSAPrivateKeySpec(modulus, privateExponent)
				: new RSAPrivateCrtKeySpec(modulus, publicExponent, privateExponent, prime1, prime2, exponent1, exponent2, coefficient));
		}
		catch (GeneralSecurityException e)
		{
			// A key-factory failure becomes DataFormatException with code 280, which callers need
			// not declare.
			throw new DataFormatException(280, "Error decoding key: " + e.getMessage());
		}
	}
}
