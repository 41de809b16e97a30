package LorveTia;

/**
 * Sequence element whose mode always starts at 2.
 */
class ModeHandler extends IntegerFieldCodec {
    public ModeHandler() {
        this.tag = 2;
    }

    @Override
    public void encode(ExtensionBuffer bdis) throws StoreException {
        // Writes the mode value at this element's stored position.
        bdis.writeInt(this.value, this.tag);
    }
}
