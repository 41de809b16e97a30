/*
 * Encodes and decodes a PKCS #7 content SEQUENCE made of a content-type OID followed by an
 * optional explicit [0] content element. Encoding writes the OID, writes the content only when
 * present, then wraps both in the sequence tag. Decoding reads the OID, decides whether content
 * follows, and picks the inner parser from the OID value, passing provider to each inner parser
 * except EncryptedDataParser.
 */
package LorveTia;

//------------------------------------------------------------------------------
// CLASS: Pkcs7ContentParser
// DESC: PKCS #7 ContentParser
//------------------------------------------------------------------------------

class Pkcs7ContentParser extends SequenceElement {

	//--- Data members ---
	
    // Simple data elements
    ContentTypeField oid = new ContentTypeField();
    
    // Complex data elements
    ExplicitField content = new ExplicitField(0xA0);
	
	/**
	 * Stays null when the no-argument constructor is used, and is then passed on as null to the
	 * inner parsers.
	 */
	private ContentHandler provider;
	
    //--- Public constructors ---
    
    public Pkcs7ContentParser() {
        tag = 0x30;
    }
    
    public Pkcs7ContentParser(ContentHandler provider) {
    	this.provider = provider;
        tag = 0x30;
    }

    //--- Public methods ---
    
	@Override
	public void encode(ExtensionBuffer writer) throws StoreException {
        ExtensionBuffer nestedWriter = new ExtensionBuffer();
        
        oid.encode(nestedWriter);
        
        if (content.isPresent())
            content.encode(nestedWriter);

        nestedWriter.wrap(tag);
        writer.append(nestedWriter.toByteArray());
	}
	
	//--- Protected methods ---
	
	@Override
	protected int decodeContent(byte[] buffer, int start) {
        
		// An incomplete OID returns its offset at once, without deciding on the content or calling
		// finishDecode.
		int offset = oid.decode(buffer, start);
		if (!oid.decoded)
			return offset;

		int end = oid.offset + oid.length;

        // With indefinite length, two zero bytes right after the OID mark the end of contents, so
        // there is no content element; at least two bytes must be left before they can be
        // inspected.
        if(indefiniteLength) {
            if(offset+1 >= buffer.length)
            {
                return offset;
            }
            if( peekTag(buffer, offset) == 0x00 && peekTag(buffer, offset+1) == 0x00) {
                content.setPresent(false);
            }
        }
        else if(end >= limit) {
            // With definite length, an OID that reaches limit leaves no room for content.
            content.setPresent(false);
        }
        
		if (content.isPresent()) {
			if (oid.value.equals("1.2.840.113549.1.7.3")) {
				offset = content.decode(buffer, offset, new EnvelopedDataParser(provider));
			}
			else if (oid.value.equals("1.2.840.113549.1.7.2")){
				offset = content.decode(buffer, offset, new SignedDataParser(provider));  
			}
			else if (oid.value.equals("1.2.840.113549.1.7.1")){
				offset = content.decode(buffer, offset, new DataContentParser(provider));  
			}
			else if (oid.value.equals("1.2.840.113549.1.9.16.1.9")){
				offset = content.decode(buffer, offset, new CompressedDataParser(provider));  
			}
			else if (oid.value.equals("1.2.840.113549.1.7.6")){
				offset = content.decode(buffer, offset, new EncryptedDataParser());  
			}
			else {
				// Only an unrecognised OID with content present fails, with code 224; an
				// unrecognised OID with no content decodes normally.
				throw new StoreException(
					224, "Unrecognized Content-Type object identifier " + oid.value);					
			}
		}
        
        // When the content decodes only partly, the offset is returned without calling
        // finishDecode, matching the early return after the OID.
        if (content.isPresent() && !content.decoded)
            return offset;
        else
            return finishDecode(buffer, offset);
	}
}
