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
			modulus = new BigInteger(1, reader.readInteger());
			publicExponent = new BigInteger(1, reader.readInteger());
			privateExponent = new BigInteger(1, reader.readInteger());
			prime1 = new BigInteger(1, reader.readInteger());
			prime2 = new BigInteger(1, reader.readInteger());
			exponent1 = new BigInteger(1, reader.readInteger());
			exponent2 = new BigInteger(1, reader.readInteger());
			coefficient = new BigInteger(1, reader.readInteger());
		}
		catch(Exception ex)
		{
			throw new CodedException(280, "Error decoding key: password was incorrect.");
		}
		setComment(s);
	}
}
