package LorveTia;

/** <p>Class for encoding/ decoding integer fields.</p> */
class IntegerFieldCodec extends RecordBase
{
	/** <p>Construct IntegerFieldCodec, setting the field type.</p> */
	public IntegerFieldCodec()
	{
		// Type 2 is passed to writeInt with every value.
		tag = 2;
	}

	/** <p>Encode a value to the supplied data buffer.</p> */
	@Override
	public void encode(ExtensionBuffer buffer) throws CodedException
	{
		// Encode integer to buffer.
		buffer.writeInt(value, tag);
	}

	/** <p>Extract a simple numbered value up to four bytes wide.</p> */
	@Override
	protected void decodeValue()
	{
		// Should have no overflow
		if (dataLength > 4)
			throw new CodedException(446, "Error decoding.");

		// Sign extension example: bytes 0xFF 0x7F give -129. The cap of 4 bytes keeps the result
		// within an int.
		value = 0;

		// Insert sign bit (simple sign extension)
		if ((data[0] & 0x80) != 0)
			value = -1;

		// Extract integer data
		for (int i=0; i<dataLength; i++)
			value = (value << 8) | (data[i] & 0xFF);
	}

	/** <p>Number value stored in the field.</p> */
	int value;
}
