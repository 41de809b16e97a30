package LorveTia;

import java.util.Vector;

/**
 * One part of a MIME message: its content type and attributes ("charset=..."), its transfer
 * encoding (0 7bit, 1 quoted-printable, 2 base64, 3 8bit) and its data.
 */
class MimeBodyPart
{
	static final String[] ENCODINGS = { "7bit", "quoted-printable", "base64", "8bit" };

	protected String contentType = "text/plain";
	protected String attributes = "";
	protected int encoding = 0;
	protected byte[] data = new byte[0];

	byte[] getData() throws CodedException
	{
		return data;
	}

	/** The name it is attached under, or "" for inline text. */
	String getFileName()
	{
		// This always returns "", so a plain part carries no name and no Content-Disposition.
		return "";
	}

	/** Its header lines, each ending in CRLF, folded at lineLength, non-ASCII text RFC 2047-encoded. */
	String getHeaders(int lineLength)
	{
		StringBuilder type = new StringBuilder(contentType);
		Vector params = HeaderParam.parse(attributes);
		// The name parameter goes into Content-Type only when the part has a file name.
		if (getFileName().length() > 0)
			params.addElement(new HeaderParam("name", getFileName()));
		for (int i = 0; i < params.size(); i++)
			type.append("; ").append(params.elementAt(i));
		String headers = MimeHeaderCodec.encodeHeaderValue("Content-Type: ", type.toString(), lineLength, "") + "\r\n"
				+ "Content-Transfer-Encoding: " + ENCODINGS[encoding] + "\r\n";
		if (getFileName().length() > 0)
			headers += MimeHeaderCodec.encodeHeaderValue("Content-Disposition: ", "attachment; "
					+ new HeaderParam("filename", getFileName()), lineLength, "") + "\r\n";
		return headers;
	}
}
