package LorveTia;

//------------------------------------------------------------------------------
// CLASS: IntegerFieldParser
//------------------------------------------------------------------------------

class IntegerFieldParser extends NumericParser {

	//--- Public constructors ---

	/**
	 * Creates a decimal IntegerFieldParser.
	 */
	public IntegerFieldParser() {
		// 10 selects the decimal form named in the comment above.
		setEncodeType(10);
	}
}
