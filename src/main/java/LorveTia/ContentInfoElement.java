package LorveTia;

class ContentInfoElement extends RecordBase
{
	ObjectIdentifierElement 	contentType = new ObjectIdentifierElement();
	/**
	 * The content is wrapped in context tag 160 inside the sequence with tag 48.
	 */
	ExplicitField	content = new ExplicitField(160);
	/**
	* The public constructor.
	*/
	public ContentInfoElement()
	{
		super();
		// Set the Sequence tag
		tag = 48;
	}
	/**
	* Encode the element.
	*/
	@Override
	public void encode(ExtensionBuffer enc)
		throws ExtensionException
	{
		// Build the data for the sequence
		ExtensionBuffer work = new ExtensionBuffer();
		contentType.encode(work);
		content.encode(work);
		// Wrap the data in a sequence
		work.wrap(tag);
		// Append the done data to the parent
		enc.append(work.toByteArray());
	}
	/**
	* Decode the content, depending on the type info.
	*/
	@Override
	public void decode(ExtensionBuffer dec)
		throws ExtensionException
	{
		// Enter the sequence
		ExtensionBuffer enumer = dec.openNested();
		// Verify this is an entry
		readHeader(enumer);
		// Get the Content Type object identifier
		contentType.decode(enumer);
		// Based on the object identifier, decode further
		ExtensionException	error = null;
		// Only this one content type is decoded; any other type is reported only after the
		// sequence has been closed.
		if(contentType.value.equals("1.2.840.113549.1.9.22.1"))
		{
			// Get the Data type
			content.decodeAs(enumer, new OctetStringElement());
		}
		else
			// Unrecognized type: return ExtensionException later
			error = new ExtensionException(224, "Unrecognized Content-Type object identifier " + contentType.value);
		// Return the stuff to the processed pointer, then activate the exception if
		// we had it.
		enumer.endNested();
		if(error != null)
			throw error;
	}
}
