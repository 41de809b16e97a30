/*
 * Encodes and decodes a list of key purpose identifiers as one tagged nested structure. encode
 * writes each purpose into a fresh buffer, wraps it with tag 48 and appends it. decode reads
 * purposes until the nested buffer ends.
 */
package LorveTia;

import java.util.Vector;

class ExtKeyUsage extends RecordBase
{

   Vector purposes = new Vector();


   public ExtKeyUsage() {
      tag = 48;
   }

   public void addPurpose(KeyPurposeId purpose) {
      purposes.add(purpose);
   }

   @Override
   public void encode(ExtensionBuffer buffer)
      throws ExtensionException
   {
      ExtensionBuffer sequence = new ExtensionBuffer();
      for (int i = 0; i < purposes.size(); ++i) {
         // purposes is a raw Vector open to the package, so each entry is type-checked, and a
         // wrong type stops encoding with error 222.
         if (!(purposes.get(i) instanceof KeyPurposeId)) {
            throw new ExtensionException(222, "Type validation error in ExtKeyUsage.");
         }
         ((KeyPurposeId)purposes.get(i)).encode(sequence);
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
      // Decoding replaces any purposes added earlier.
      purposes = new Vector();
      while (!sequence.atEnd()) {
         KeyPurposeId purpose = new KeyPurposeId();
         purpose.decode(sequence);
         purposes.add(purpose);
      }
      sequence.endNested();
   }
}
