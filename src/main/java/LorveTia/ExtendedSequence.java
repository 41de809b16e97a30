/*
 * Encodes and decodes a tagged structure of four fields in a fixed order. encode writes all four
 * fields into a sub-buffer, wraps it with tag 0x30 and appends it. decodeContent reads the fields
 * in the same order and returns the offset it has reached.
 */
package LorveTia;

class ExtendedSequence extends TaskBase
{
  LeadingField firstField = new LeadingField();

  SecondaryField secondField = new SecondaryField();

  TertiaryField thirdField = new TertiaryField();

  TrailingField fourthField = new TrailingField();

  public ExtendedSequence()
  {
    tag = 0x30;
  }

  @Override
  public void encode(ExtensionBuffer buffer)
    throws DataFormatException
  {
    ExtensionBuffer subBuffer = new ExtensionBuffer();

    firstField.encode(subBuffer);
    secondField.encode(subBuffer);
    thirdField.encode(subBuffer);
    fourthField.encode(subBuffer);

    subBuffer.wrap(tag);
    buffer.append(subBuffer.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] data, int offset)
  {
    offset = firstField.decode(data, offset);
    // A field that is not present ends decoding at once. The later fields are not read and
    // finishDecode is skipped.
    if(!firstField.present)
      return offset;

    offset = secondField.decode(data, offset);
    if(!secondField.present)
      return offset;

    offset = thirdField.decode(data, offset);
    if(!thirdField.present)
      return offset;

    offset = fourthField.decode(data, offset);
    if(!fourthField.present)
      return offset;

    return finishDecode(data, offset);
  }
}
