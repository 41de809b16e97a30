/*
 * Encodes and decodes a tagged sequence of Rdn items. encode writes each entry into a temporary
 * buffer, wraps it with the tag and appends it. decode opens the nested content, reads its header
 * and reads Rdn items until the content ends.
 */
package LorveTia;

import java.util.Vector;

/**
 * A sequence of RDN values.
 */
class RdnSequence extends RecordBase {

    /**
     * The raw Vector accepts any object, so encode checks each entry and fails with code 222 on a
     * non-Rdn.
     */
    Vector entries = new Vector();

    public RdnSequence() {
        tag = 49;
    }

    public void addEntry(Rdn item) {
        entries.add(item);
    }

    @Override
    public void encode(ExtensionBuffer buf) throws ExtensionException {
        ExtensionBuffer itemsBuf = new ExtensionBuffer();
        for (int i = 0; i < entries.size(); i++) {
            if (!(entries.get(i) instanceof Rdn))
                throw new ExtensionException(222, "Type validation error in RDNSequence.");
            ((Rdn) entries.get(i)).encode(itemsBuf);
        }

        itemsBuf.wrap(tag);
        buf.append(itemsBuf.toByteArray());
    }

    @Override
    public void decode(ExtensionBuffer buf) throws ExtensionException {
        ExtensionBuffer itemsBuf = buf.openNested();
        readHeader(itemsBuf);

        // Decoding replaces any existing entries rather than appending to them.
        entries = new Vector();
        while (!itemsBuf.atEnd()) {
            Rdn item = new Rdn();
            item.decode(itemsBuf);
            entries.add(item);
        }

        // The nested content is closed only after every item has been read.
        itemsBuf.endNested();
    }
}
