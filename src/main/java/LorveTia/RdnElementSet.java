/*
 * Sequence of RdnElement entries. encode writes each element into a scratch buffer, wraps that
 * buffer with tag, and appends the bytes to the caller's buffer. It throws if any element is not
 * an RdnElement.
 */
package LorveTia;

class RdnElementSet extends SequenceBase {
  
  public RdnElementSet() {
    tag = 49;
  }

  @Override
  protected SequenceElement createElement() {
    return new RdnElement();
  }
  @Override
  public void encode(ExtensionBuffer w) throws StoreException {
    ExtensionBuffer w2 = new ExtensionBuffer();
    for (int i = 0; i < elements.size(); i++) {
      if (!(elements.get(i) instanceof RdnElement)) {
        throw new StoreException(222, "Type validation error in RDNSequence.");
      }

      ((RdnElement)elements.get(i)).encode(w2);
    }

    w2.wrap(tag);
    w.append( w2.toByteArray());
  }

}
