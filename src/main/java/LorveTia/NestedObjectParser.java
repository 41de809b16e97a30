package LorveTia;

//------------------------------------------------------------------------------
// CLASS: NestedObjectParser
//------------------------------------------------------------------------------

class NestedObjectParser extends RecordBase {

	//--- Data members ---

    TagReader tagReader        = new TagReader();
    LengthReader lengthReader     = new LengthReader();
    ValueReader valueReader      = new ValueReader();
    IndefiniteReader indefiniteReader = new IndefiniteReader();
    
	private boolean endSeen = false;
	
    //--- Public constructor ---
    
    public NestedObjectParser() {
        // 0x30 is the DER SEQUENCE tag.
        tag = 0x30;
        
        indefiniteReader.setPresent(false);
        // The optional trailing element uses tag 0xA0 and counts as absent until decode finds that
        // tag byte.
        indefiniteReader.tag = 0xA0;
    }
 
    //--- Public methods ---
    
    @Override
    public void encode(ExtensionBuffer writer) throws AsnException {
        // Children are written to a separate writer so that wrap can prefix the sequence with its
        // full length.
        ExtensionBuffer nestedWriter = new ExtensionBuffer();

        tagReader.encode(nestedWriter);
        lengthReader.encode(nestedWriter);
        valueReader.encode(nestedWriter);
        if (indefiniteReader.isPresent()) {
            indefiniteReader.setTag(0xA0);
            indefiniteReader.encode(nestedWriter);
        }

        nestedWriter.wrap(tag);
        writer.write(nestedWriter.toByteArray());
    }

    //--- Protected methods ---
    
    @Override
    protected int decodeContent(byte[] buffer, int start) {

        // Whenever a child reports it is not decoded yet, decode returns the offset reached so
        // far.
        int end = start + length;
        int offset = tagReader.read(buffer, start);
        if (!tagReader.decoded)
            return offset;
        offset = lengthReader.read(buffer, offset);
        if (!lengthReader.decoded)
            return offset;
        offset = valueReader.read(buffer, offset);
        if (!valueReader.decoded)
            return offset;

        // A value ending exactly at the sequence end means there is no optional element.
        if (offset == end)
            return endDecode(buffer, offset);

		// The tag byte is inspected only once. If the buffer ends first, nothing is decided and
		// endSeen stays false.
		if (false == endSeen) {
			if (offset >= buffer.length)
				return offset;
			checkEndMarker(buffer, offset);
		}
		
        if (indefiniteReader.isPresent()) {
            offset = indefiniteReader.read(buffer, offset);
        }

        return endDecode(buffer, offset);
    }
    
	//--- Private methods ---

	private void checkEndMarker(byte[] buffer, int offset) {
		if (byteAt(buffer, offset) == 0xA0) {
			indefiniteReader.setPresent(true);
		}
		endSeen = true;
	}
}
