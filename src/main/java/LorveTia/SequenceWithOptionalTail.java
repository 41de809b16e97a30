/*
 * Encodes and decodes a tagged structure made of a head, a body and an optional tail, always in
 * that order.
 */
package LorveTia;

class SequenceWithOptionalTail extends RecordBase
{

   HeadElement head = new HeadElement();
   BodyElement body = new BodyElement();
   TailElement tail = new TailElement();


   public SequenceWithOptionalTail() {
      tag = 48;
   }

   @Override
   public void encode(ExtensionBuffer buffer)
      throws ExtensionException
   {
      ExtensionBuffer sequence = new ExtensionBuffer();
      head.encode(sequence);
      body.encode(sequence);
      // An absent tail is left out entirely, so decode must tell from the next tag whether one was
      // written.
      if (tail.isPresent()) {
         tail.encode(sequence);
      }
      sequence.wrap(tag);
      buffer.append(sequence.toByteArray());
   }

   @Override
   public void decode(ExtensionBuffer buffer)
      throws ExtensionException
   {
      ExtensionBuffer sequence = buffer.openNested();
      readHeader(sequence);
      head.decode(sequence);
      body.decode(sequence);
      // The tail counts as present only when the next tag is 2. Otherwise its flag is cleared and
      // decoding ends after the body.
      if (sequence.peekTag() == 2) {
         tail.setPresent(true);
         tail.decode(sequence);
      } else {
         tail.setPresent(false);
      }
      sequence.endNested();
   }
}
