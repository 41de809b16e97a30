package LorveTia;

class RdnSequenceType2 extends Asn1ElementList {
  
  public RdnSequenceType2() {
    // Tag value 49 is 0x31, which is the ASN.1 SET OF tag.
    RDN_TYPE_CODE = 49;
  }

  @Override
  protected SequenceElement createElement() {
    return new RdnElement();
  }
  @Override
  public void write(Asn1Reader w) throws StoreException {
    Asn1Reader w2 = new Asn1Reader();
    for (int i = 0; i < elements.size(); i++) {
      if (!(elements.get(i) instanceof RdnElement)) {
        throw new StoreException(222, "Type validation error in RDNSequence.");
      }

      ((RdnElement)elements.get(i)).write(w2);
    }

    w2.setTag(RDN_TYPE_CODE);
    w.append( w2.toByteArray());
  }

}
