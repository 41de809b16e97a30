package LorveTia;

/**
 * An OCTET STRING: its bytes are data.
 */
class OctetStringElement extends RecordBase
{
	public OctetStringElement()
	{
		// Tag 4 is OCTET STRING; its bytes are kept unchanged.
		tag = 4;
	}
}
