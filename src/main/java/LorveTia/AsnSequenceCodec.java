/*
 * Encodes and decodes a tagged sequence of three parts in fixed order: a version field, an
 * algorithm set and a content-info parser. Encoding writes all three into a scratch buffer and
 * wraps it with the tag, and decoding reads them in the same order, stopping at the first part
 * that is absent.
 */
package LorveTia;

class AsnSequenceCodec extends RecordBase
{

	public AsnSequenceCodec()
	{
		tag=48;
	}

	public AsnSequenceCodec(ContentHandler input)
	{
		tag=48;
		// Field initializers run before this body, so this replaces the default parser with one
		// built from the given handler.
		thirdComponent=new ContentInfoParser(input);
	}

	@Override
	public void encode(ExtensionBuffer asnobject) throws Pkcs12Exception
	{
		ExtensionBuffer asnsequence=new ExtensionBuffer();
		firstComponent.encode(asnsequence);
		secondComponent.encode(asnsequence);
		thirdComponent.encode(asnsequence);
		asnsequence.wrap(tag);
		asnobject.append(asnsequence.toByteArray());
	}

	
	@Override
	protected int decodeContent(byte data[], int i)
	{
		i = firstComponent.decode(data, i);
		if(!firstComponent.present)
			return i;
		i = secondComponent.decode(data, i);
		if(!secondComponent.present)
			return i;
		else
			i = thirdComponent.decode(data, i);
			if(!thirdComponent.present)
				return i;
			else
				return finishDecode(data, i);
	}

	VersionField firstComponent = new VersionField();
	AlgorithmSet secondComponent = new AlgorithmSet();
	ContentInfoParser thirdComponent = new ContentInfoParser();
}
