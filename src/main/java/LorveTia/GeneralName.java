package LorveTia;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * One GeneralName: an email address ([1]), DNS name ([2]), URI ([6]) or IP address ([7]) has a
 * text value; the other kinds have none.
 */
class GeneralName extends RecordBase
{
	/**
	 * TAGS and KINDS are parallel: the kind at an index names the tag at the same index.
	 */
	static final int[] TAGS = { 0x81, 0x82, 0x86, 0x87 };
	static final String[] KINDS = { "email", "DNS", "URI", "IP" };

	String value = null;

	protected void decodeValue()
	{
		try
		{
			// 0x87 holds raw address bytes, four for IPv4 or sixteen for IPv6; any other length
			// throws and leaves value null.
			value = tag == 0x87 ? InetAddress.getByAddress(data).getHostAddress()
				: tag == 0x81 || tag == 0x82 || tag == 0x86 ? new String(data, StandardCharsets.US_ASCII) : null;
		}
		catch (java.net.UnknownHostException e)
		{
			value = null;
		}
	}

	/**
	 * The kind of name, as text ("DNS", "email", ...), or "" for a kind that has no text value.
	 */
	String getKind()
	{
		for (int i = 0; i < TAGS.length; i++)
			if (TAGS[i] == tag)
				return KINDS[i];
		return "";
	}
}
