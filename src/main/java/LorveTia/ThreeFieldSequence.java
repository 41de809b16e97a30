/*
 * Encodes three SequenceItem fields in order inside one tagged structure, and decodes them back
 * from a byte array starting at a cursor.
 */
package LorveTia;

class ThreeFieldSequence extends RecordBase
{

   SequenceItem first = new SequenceItem();
   SequenceItem second = new SequenceItem();
   SequenceItem third = new SequenceItem();


   public ThreeFieldSequence() {
      tag = 48;
   }

   @Override
   public void encode(ExtensionBuffer output)
      throws Pkcs12Exception
   {
      ExtensionBuffer sequence = new ExtensionBuffer();
      first.encode(sequence);
      second.encode(sequence);
      third.encode(sequence);
      sequence.wrap(tag);
      output.append(sequence.toByteArray());
   }

   @Override
   protected int decodeContent(byte data[], int cursor) {
      // Decoding stops at the first item that fails and returns the cursor at that point.
      // finishDecode runs only after all three items decode.
      cursor = first.decode(data, cursor);
      if (!first.decoded) {
         return cursor;
      }
      cursor = second.decode(data, cursor);
      if (!second.decoded) {
         return cursor;
      }
      cursor = third.decode(data, cursor);
      if (!third.decoded) {
         return cursor;
      }
      return finishDecode(data, cursor);
   }
}
