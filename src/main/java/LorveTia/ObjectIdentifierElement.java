package LorveTia;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

/**
 * An OBJECT IDENTIFIER, as its dotted text.
 */
class ObjectIdentifierElement extends RecordBase
{
	String value = "";

	public ObjectIdentifierElement()
	{
		tag = 6;
	}

	public void encode(ExtensionBuffer out)
	{
		String[] parts = value.split("\\.");
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 1; i < parts.length; i++)
		{
			BigInteger n = new BigInteger(parts[i]);
			// The first two arcs are coded as one number, 40 × first + second: 1.2.840 gives 42,
			// and then 840 gives 0x86 0x48.
			if (i == 1)
				n = n.add(BigInteger.valueOf(40L * Integer.parseInt(parts[0])));
			// Base-128 groups, high bit set on all but the last; 0 still takes one group.
			int groups = Math.max(1, (n.bitLength() + 6) / 7);
			for (int g = groups - 1; g >= 0; g--)
				b.write((g > 0 ? 0x80 : 0) | (n.shiftRight(7 * g).intValue() & 0x7f));
		}
		data = b.toByteArray();
		super.encode(out);
	}

	protected void decodeValue()
	{
		StringBuffer s = new StringBuffer();
		BigInteger n = BigInteger.ZERO;
		for (int i = 0; i < data.length; i++)
		{
			n = n.shiftLeft(7).or(BigInteger.valueOf(data[i] & 0x7f));
			if ((data[i] & 0x80) != 0)
				continue;
			if (s.length() == 0)
			{
				// From 80 up the first arc is 2, since under arc 2 the second arc may exceed 39.
				int first = n.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : n.intValue() / 40;
				s.append(first).append('.').append(n.subtract(BigInteger.valueOf(40L * first)));
			}
			else
				s.append('.').append(n);
			n = BigInteger.ZERO;
		}
		value = s.toString();
	}
}
