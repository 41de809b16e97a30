package LorveTia;

/**
 * An INTEGER element: its tag is 2.
 */
class ModeHandler extends IntegerFieldCodec {
    public ModeHandler() {
        this.tag = 2;
    }

    @Override
    public void encode(ExtensionBuffer out) throws StoreException {
        // Writes the value under the tag.
        out.writeInt(this.value, this.tag);
    }
}
