package LorveTia;

/**
 * Writes the three states into one nested buffer under tag 48. decode() must consume them in the
 * same order as encode(), header then body then trailer.
 */
class  StreamCodec extends RecordBase
{
  SerialState   headerCodec  = new SerialState();
  BodyState     bodyCodec    = new BodyState();
  TrailerState  trailerCodec = new TrailerState();
 
  public StreamCodec()
  {
    tag = 48;
  }
 
  @Override
  public void encode( ExtensionBuffer buffer )
      throws ExtensionException
  {
    ExtensionBuffer newBuffer = new ExtensionBuffer();
    headerCodec.encode( newBuffer );
    bodyCodec.encode( newBuffer );
    trailerCodec.encode( newBuffer );
    // The tag goes on the nested buffer, and the whole buffer, including its bit length, is then
    // appended to the outer one.
    newBuffer.wrap(tag);
    buffer.append( newBuffer.toByteArray() );
  }
 
  @Override
  public void decode( ExtensionBuffer buffer )
      throws ExtensionException
  {
    ExtensionBuffer newBuffer = buffer.openNested();
    readHeader(newBuffer);
    headerCodec.decode( newBuffer );
    bodyCodec.decode( newBuffer );
    trailerCodec.decode( newBuffer );
    newBuffer.endNested();
  }
}
