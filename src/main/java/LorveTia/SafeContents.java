/*
 * Holds a list of SafeBag records encoded as a SEQUENCE (tag 48). Decoding replaces the list with
 * bags read until the nested buffer ends.
 */
package LorveTia;

import java.util.Vector;

class SafeContents extends RecordBase {
	Vector elements = new Vector(); 
	public SafeContents()
	{
		tag = 48;
	}
	public void add(SafeBag ci)
	{
		elements.add(ci);
	}
	@Override
	public void encode(ExtensionBuffer cb) throws ExtensionException
	{
		ExtensionBuffer sb = new ExtensionBuffer();
		for (int i = 0; i < elements.size(); i++)
		{
			// elements is a raw Vector, so each item is checked before encoding; a non-SafeBag
			// throws ExtensionException 222.
			if (!(elements.get(i) instanceof SafeBag))
				throw new ExtensionException(222, "Type validation error in SafeContents.");
			((SafeBag)elements.get(i)).encode(sb);
		}
		sb.wrap(tag); 
		cb.append(sb.toByteArray());
	}
	@Override
	public void decode(ExtensionBuffer cb) throws ExtensionException
	{
		ExtensionBuffer sb = cb.openNested();
		readHeader(sb); 
		elements = new Vector();
		while (!sb.atEnd())
		{
			SafeBag ci = new SafeBag();
			// Each bag is marked not optional before it is decoded.
			ci.setOptional(false); 
			ci.decode(sb); 
			elements.add(ci);
		}
		sb.endNested();
	}
}
