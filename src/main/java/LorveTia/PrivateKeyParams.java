/*
 * Builds RSA private key values from two readers: modulus and private exponent come from the
 * first, then public exponent, exponent1, prime2 and prime1 from the second, in that read order;
 * any failure becomes error 280.
 */
package LorveTia;

import java.math.BigInteger;

class PrivateKeyParams extends RsaKeyBase
{

	public PrivateKeyParams(KeyBlobReader encodable, KeyBlobReader encodable1, String s)
	{
		try
		{
			modulus = new BigInteger(1, encodable.readMpint());
			privateExponent = new BigInteger(1, encodable.readMpint());
			publicExponent = new BigInteger(1, encodable1.readMpint());
			exponent1 = new BigInteger(1,encodable1.readMpint() );
			prime2 = new BigInteger(1, encodable1.readMpint());
			prime1 = new BigInteger(1, encodable1.readMpint());
		}
		catch(Exception ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
		setComment(s);
	}
}
