package LorveTia;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * A relative distinguished name: a SET of attribute types with their values, read as DnRdnEntry
 * parts of a DN string.
 */
class Rdn extends SequenceElement
{
	Vector entries = new Vector();

	public Rdn()
	{
		tag = 49;
	}

	protected int decodeContent(byte[] buf, int pos)
	{
		// A fresh list, so decoding again keeps no earlier entries.
		entries = new Vector();
		ExtensionBuffer in = new ExtensionBuffer(buf, pos, limit);
		while (!in.atEnd())
		{
			// Each pair is a SEQUENCE of the type OID and its value; its tag is read past first.
			ExtensionBuffer pair = in.openNested();
			pair.readTag();
			ObjectIdentifierElement type = new ObjectIdentifierElement();
			type.decode(pair);
			RecordBase value = new RecordBase();
			value.decode(pair);
			DnRdnEntry entry = new DnRdnEntry();
			entry.info = AttributeInfo.find(type.value);
			// An OID that AttributeInfo does not know is kept in dotted form as the type.
			entry.type = entry.info != null ? entry.info.name : type.value;
			// BMPString (30) is UTF-16; the other string types are read as UTF-8.
			entry.value = new String(value.data, value.tag == 30 ? StandardCharsets.UTF_16BE : StandardCharsets.UTF_8);
			entries.add(entry);
		}
		// multiValued is set after the loop because the count is known only then.
		for (int i = 0; i < entries.size(); i++)
			((DnRdnEntry) entries.get(i)).multiValued = entries.size() > 1;
		// The element ends at limit, wherever the pairs stopped.
		return finishDecode(buf, limit);
	}

	/**
	 * The parts as type=value, joined by " + " when there are several.
	 */
	public String toString()
	{
		String s = "";
		for (int i = 0; i < entries.size(); i++)
		{
			DnRdnEntry entry = (DnRdnEntry) entries.get(i);
			// e.g. two parts give "A=x + B=y", with A and B their types; no parts give an empty
			// string.
			s += (i > 0 ? " + " : "") + entry.type + "=" + entry.value;
		}
		return s;
	}
}
