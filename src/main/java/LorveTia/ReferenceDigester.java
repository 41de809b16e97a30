/*
 * Recomputes the digests of the references in a SignedInfo. The overridden onElement and onEnd
 * callbacks pass each piece of text, and then a final empty update, to every element that is not
 * skipped. computeDigests saves each element's stored digest in index order and blanks it. It then
 * runs the walk and compares each fresh digest with the saved one, raising a StoreException with
 * code 603 on the first mismatch. verifyDigests runs the same walk without saving or comparing
 * stored values. Progress is reported as 0 before a walk and 100 after it.
 */
package LorveTia;

class ReferenceDigester extends SignatureWalker {
    private SignedInfo references;
    private DigestCollector digestOutput = new DigestCollector();

    public ReferenceDigester() {
        super(null, new Object());
    }

    public void computeDigests(SignedInfo references, boolean strictCheck, boolean supportHashIdentifier) {
        this.references = references;
        // digestOutput is cleared and filled in element order, so position i always holds the
        // stored digest of element i for the comparison loop.
        this.digestOutput.clear();
        for (int i = 0; i < this.references.elements.size(); i++) {
            SignedElement e = (SignedElement) this.references.elements.get(i);
            this.digestOutput.add(e.getDigestValue());
            e.setDigestValue("");
            // Each element is given its own new digester and a blank digest value before the walk
            // starts feeding it text.
            e.computeDigest(newDigester(), true, strictCheck, supportHashIdentifier);
        }
        progress(0, 0);
        walkReferences();
        progress(100, 0);
        TextBuilder expected = new TextBuilder();
        for (int i2 = 0; i2 < this.references.elements.size(); i2++) {
            SignedElement e2 = (SignedElement) this.references.elements.get(i2);
            if (!e2.isSkipped()) {
                // expected holds the stored digest of this element alone.
                expected.set(this.digestOutput.get(i2));
                // A mismatch records two error lines and then throws. Later elements are not
                // checked once one fails.
                if (!expected.contains(e2.getDigestValue())) {
                    TextBuilder x = new TextBuilder();
                    // A digest for which countPieces finds no text means the referenced element
                    // was never reached, so the error names the element instead of the two
                    // digests.
                    if (countPieces(e2.getDigestValue()) == 0) {
                        x.append("Cannot find XMLElement \"{1}\" with URI \"{0}\".");
                        x.replace("{0}", e2.getUri());
                        x.replace("{1}", e2.getType());
                    } else {
                        x.append("Failed to match digest value for the reference with URI \"{0}\": Expected \"{1}\" but was \"{2}\".");
                        x.replace("{0}", e2.getUri());
                        x.replace("{1}", expected.build());
                        x.replace("{2}", e2.getDigestValue());
                    }
                    addError(formatLabel("Error matching digest {0} value:", i2));
                    addError(x.build());
                    throw new StoreException(603, x.build());
                }
            }
        }
    }

    public void verifyDigests(SignedInfo references, boolean strictCheck, boolean supportHashIdentifier) {
        this.references = references;
        for (int i = 0; i < this.references.elements.size(); i++) {
            SignedElement e = (SignedElement) this.references.elements.get(i);
            e.setDigestValue("");
            // Unlike computeDigests, this passes false to computeDigest and keeps no copy of the
            // stored digests.
            e.computeDigest(newDigester(), false, strictCheck, supportHashIdentifier);
        }
        progress(0, 0);
        walkReferences();
        progress(100, 0);
        TextBuilder expected = new TextBuilder();
        for (int i2 = 0; i2 < this.references.elements.size(); i2++) {
            SignedElement e2 = (SignedElement) this.references.elements.get(i2);
            if (!e2.isSkipped() && expected.contains(e2.getDigestValue())) {
                TextBuilder x = new TextBuilder();
                x.append("Failed to calculate digest value: Cannot find XMLElement \"{1}\" with URI \"{0}\".");
                x.replace("{0}", e2.getUri());
                x.replace("{1}", e2.getType());
                throw new StoreException(603, x.build());
            }
        }
    }

    @Override
    protected void onElement(int pass, String text, String type, String uri, String index) {
        // The progress reported for each piece of text is its byte length as given by
        // ByteUtil.toBytes.
        progress(ByteUtil.toBytes(text).length, 0);
        for (int i = 0; i < this.references.elements.size(); i++) {
            SignedElement e = (SignedElement) this.references.elements.get(i);
            if (!e.isSkipped()) {
                e.update(text, false);
            }
        }
    }

    @Override
    protected void onEnd() {
        for (int i = 0; i < this.references.elements.size(); i++) {
            SignedElement e = (SignedElement) this.references.elements.get(i);
            if (!e.isSkipped()) {
                // The empty update with true marks the end of input for each element that is not
                // skipped, and it runs before the base class's onEnd.
                e.update("", true);
            }
        }
        super.onEnd();
    }
}
