/*
 * Encodes a set of PKCS#12 attributes: each element goes into a scratch buffer, which is wrapped
 * with tag 49 (ASN.1 SET, 0x31) and appended to the caller's buffer.
 */
package LorveTia;

class Pkcs12AttrSet extends SequenceBase {
    public Pkcs12AttrSet() {
        super();

        tag = 49;
    }

	@Override
	public void encode(ExtensionBuffer s) throws Pkcs12Exception {
		ExtensionBuffer ss = new ExtensionBuffer();

		for (int i = 0; i < elements.size(); i++) {
			// A non-attribute element aborts encoding before anything reaches the caller's buffer.
			if (elements.get(i) instanceof Pkcs12Attribute)
				((Pkcs12Attribute)elements.get(i)).encode(ss);
			else
				throw new Pkcs12Exception(222, "Type validation error in PKCS12AttrSet.");
		}

		ss.wrap(tag);
		s.append(ss.toByteArray());
	}

    @Override
    protected RecordBase createElement() { return new Pkcs12Attribute(); }
}
