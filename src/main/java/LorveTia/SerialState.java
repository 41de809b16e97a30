/*
 * A tagged record of three parts: encode writes them in order into a fresh buffer, wraps it with
 * tag 48 and appends the bytes to the caller's buffer. decode opens the nested body, reads its
 * header, reads the parts in the same order and closes it.
 */
package LorveTia;

class SerialState extends RecordBase
{
  IntegerFieldCodec firstPart = new IntegerFieldCodec();
  RecordBase secondPart = new RecordBase();
  RecordBase thirdPart = new RecordBase();

  public SerialState() {
    this.tag = 48;
  }

  @Override
  public void encode(ExtensionBuffer buffer)
    throws ExtensionException
  {
    ExtensionBuffer body = new ExtensionBuffer();
    this.firstPart.encode(body);
    this.secondPart.encode(body);
    this.thirdPart.encode(body);
    body.wrap(this.tag);
    buffer.append(body.toByteArray());
  }

  @Override
  public void decode(ExtensionBuffer buffer) throws ExtensionException {
    ExtensionBuffer body = buffer.openNested();
    readHeader(body);
    this.firstPart.decode(body);
    this.secondPart.decode(body);
    this.thirdPart.decode(body);
    body.endNested();
  }
}
