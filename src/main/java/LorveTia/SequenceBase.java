package LorveTia;

import java.util.Vector;

/**
 * A SEQUENCE OF or SET OF elements: each element read is made by createElement.
 */
class SequenceBase extends RecordBase
{
	Vector elements = new Vector();

	public void encode(ExtensionBuffer out)
	{
		ExtensionBuffer b = new ExtensionBuffer();
		for (int i = 0; i < elements.size(); i++)
			((RecordBase) elements.get(i)).encode(b);
		b.wrap(tag);
		out.append(b.toByteArray());
	}

	protected int decodeContent(byte[] buf, int pos)
	{
		// Replaced on each decode, so decoding twice does not append to earlier elements.
		elements = new Vector();
		ExtensionBuffer in = new ExtensionBuffer(buf, pos, limit);
		// Reads elements until limit; empty content gives no elements.
		while (!in.atEnd())
		{
			RecordBase e = createElement();
			e.decode(in);
			elements.add(e);
		}
		return finishDecode(buf, in.pos);
	}

	/**
	 * Subclasses override this to decode elements of their own type.
	 */
	protected RecordBase createElement()
	{
		return new RecordBase();
	}
}
