package LorveTia;

/**
 * Sequence element whose mode always starts at 2.
 */
class ModeHandler extends SequenceElement {
    public ModeHandler() {
        this.mode = 2;
    }

    @Override
    public void applyTo(Asn1Reader bdis) throws StoreException {
        // Writes the mode value at this element's stored position.
        bdis.writeValue(this.position, this.mode);
    }
}
