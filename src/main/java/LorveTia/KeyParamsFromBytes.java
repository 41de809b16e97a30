/*
 * Builds RSA private key values from a blob: after the leading tag, eight fields are read in fixed
 * order as unsigned big integers, and any read failure is reported as error 280, an incorrect
 * password.
 */
package LorveTia;

import java.math.BigInteger;

class KeyParamsFromBytes extends RsaKeyBase
{

	public KeyParamsFromBytes(byte data[], String s)
	{
		try
		{
			KeyBlobReader reader = new KeyBlobReader(data);
			reader.readTag();
			modulus = new BigInteger(1, reader.readBytes());
			publicExponent = new BigInteger(1, reader.readBytes());
			privateExponent = new BigInteger(1, reader.readBytes());
			prime1 = new BigInteger(1, reader.readBytes());
			prime2 = new BigInteger(1, reader.readBytes());
			exponent1 = new BigInteger(1, reader.readBytes());
			exponent2 = new BigInteger(1, reader.readBytes());
			coefficient = new BigInteger(1, reader.readBytes());
		}
		catch(Exception ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
		setComment(s);
	}
}
