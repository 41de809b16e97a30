package LorveTia;

import java.util.Base64;

/**
 * One line of a SASL exchange: a server challenge ("334 " and the body) or a client answer (the
 * body alone). Type 1 carries the body in Base64.
 */
class MessageEnvelope
{
	int type = 0;
	private boolean checked = true;
	private byte[] line = new byte[0];
	private byte[] body = new byte[0];

	/** The owner and lock are not used. */
	MessageEnvelope(Object owner, Object lock)
	{
	}

	/** Checked, a loaded line must start with the reply code 334; otherwise a code is skipped. */
	void setChecked(boolean checked)
	{
		this.checked = checked;
	}

	void load(byte[] data)
	{
		line = data;
	}

	void parse() throws ApiException
	{
		String text = TextCodecBase.rawBytesToString(line).trim();
		// A line counts as coded when it starts with a digit and has a space fourth, so "334 abc"
		// gives the body "abc".
		boolean coded = text.length() >= 4 && text.charAt(3) == ' ' && Character.isDigit(text.charAt(0));
		// Checked, only a "334 " line passes; unchecked, any coded line such as "250 ok" also
		// loses its first four characters.
		if (checked && !text.startsWith("334 "))
			throw new ApiException(118, "Not a challenge: " + text);
		if (coded)
			text = text.substring(4);
		// The MIME decoder skips line breaks and other characters outside the Base64 alphabet.
		body = type == 1 ? Base64.getMimeDecoder().decode(text) : TextCodecBase.stringToRawBytes(text);
	}

	byte[] getBody()
	{
		return body;
	}

	void setBody(byte[] body)
	{
		this.body = body;
	}

	void assemble()
	{
		line = type == 1 ? Base64.getEncoder().encode(body) : body;
	}

	byte[] toByteArray()
	{
		return line;
	}
}
