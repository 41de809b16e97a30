package LorveTia;

/**
 * Writes the three states into one nested buffer under tag 48. read() must consume them in the
 * same order as write(), header then body then trailer.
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
    headerCodec.writeState( newBuffer );
    bodyCodec.writeState( newBuffer );
    trailerCodec.writeState( newBuffer );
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
    readTag(newBuffer);
    headerCodec.readState( newBuffer );
    bodyCodec.readState( newBuffer );
    trailerCodec.readState( newBuffer );
    newBuffer.endNested();
  }
}
