/*
 * Tagged sequence of an object identifier followed by an optional generic trailer. Encoding writes
 * the identifier and, when present, the trailer into a scratch buffer wrapped with the tag;
 * decoding reads the identifier and treats the trailer as present only when bytes remain.
 */
package LorveTia;

class EncodedSequence extends RecordBase 
{
	
	public EncodedSequence()
	{
		header=new ObjectIdentifierElement();
		trailer=new RecordBase();
		tag=48;
		// Present by default, so a newly built sequence encodes its trailer.
		trailer.setOptional(true);
		trailer.setPresent(true);
	}

	@Override
	public void encode(ExtensionBuffer buffer) throws ExtensionException
	{
		ExtensionBuffer content=new ExtensionBuffer();
		header.encode(content);
		if(trailer.isPresent())
			trailer.encode(content);
		content.wrap(tag);
		buffer.append(content.toByteArray());
	}

	@Override
	public void decode(ExtensionBuffer buffer) throws ExtensionException
	{
		ExtensionBuffer content=buffer.openNested();
		readHeader(content);
		header.decode(content);
		// the trailer is optional and only present when data remains
		trailer.setPresent(!content.atEnd());
		if(!trailer.isPresent())
		{
			content.endNested();
			return;
		} else
		{
			trailer.decode(content);
			trailer.verifyEnd(content);
			content.endNested();
			return;
		}
	}

	ObjectIdentifierElement header;
	public RecordBase trailer;
}
