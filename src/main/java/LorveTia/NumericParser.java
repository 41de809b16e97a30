package LorveTia;

/**
 * A whole number under another tag, such as ENUMERATED (10).
 */
class NumericParser extends IntegerFieldCodec
{
	void setEncodeType(int tag)
	{
		// Only the tag the number is written under changes; its value is coded the same way.
		this.tag = tag;
	}
}
