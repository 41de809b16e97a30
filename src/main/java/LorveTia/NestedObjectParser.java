package LorveTia;

//------------------------------------------------------------------------------
// CLASS: NestedObjectParser
//------------------------------------------------------------------------------

class NestedObjectParser extends RecordBase {

	//--- Data members ---

    RecordBase firstField    = new RecordBase();
    RecordBase secondField   = new RecordBase();
    RecordBase thirdField    = new RecordBase();
    RecordBase optionalField = new RecordBase();
    
	private boolean optionalChecked = false;
	
    //--- Public constructor ---
    
    public NestedObjectParser() {
        // 0x30 is the DER SEQUENCE tag.
        tag = 0x30;
        
        optionalField.setPresent(false);
        // The optional trailing element uses tag 0xA0 and counts as absent until decode finds that
        // tag byte.
        optionalField.tag = 0xA0;
    }
 
    //--- Public methods ---
    
    @Override
    public void encode(ExtensionBuffer writer) throws AsnException {
        // Children are written to a separate writer so that wrap can prefix the sequence with its
        // full length.
        ExtensionBuffer nestedWriter = new ExtensionBuffer();

        firstField.encode(nestedWriter);
        secondField.encode(nestedWriter);
        thirdField.encode(nestedWriter);
        if (optionalField.isPresent()) {
            optionalField.setTag(0xA0);
            optionalField.encode(nestedWriter);
        }

        nestedWriter.wrap(tag);
        writer.append(nestedWriter.toByteArray());
    }

    //--- Protected methods ---
    
    @Override
    protected int decodeContent(byte[] buffer, int start) {

        // Whenever a child reports it is not decoded yet, decode returns the offset reached so
        // far.
        int end = start + length;
        int offset = firstField.decode(buffer, start);
        if (!firstField.decoded)
            return offset;
        offset = secondField.decode(buffer, offset);
        if (!secondField.decoded)
            return offset;
        offset = thirdField.decode(buffer, offset);
        if (!thirdField.decoded)
            return offset;

        // A third field ending exactly at the sequence end means there is no optional element.
        if (offset == end)
            return finishDecode(buffer, offset);

		// The tag byte is inspected only once. If the buffer ends first, nothing is decided and
		// optionalChecked stays false.
		if (false == optionalChecked) {
			if (offset >= buffer.length)
				return offset;
			checkOptional(buffer, offset);
		}
		
        if (optionalField.isPresent()) {
            offset = optionalField.decode(buffer, offset);
        }

        return finishDecode(buffer, offset);
    }
    
	//--- Private methods ---

	private void checkOptional(byte[] buffer, int offset) {
		if (peekTag(buffer, offset) == 0xA0) {
			optionalField.setPresent(true);
		}
		optionalChecked = true;
	}
}
