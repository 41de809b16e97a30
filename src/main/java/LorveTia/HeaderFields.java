/*
 * Holds a header read from a DataInput: a four-byte big-endian length followed by a one-byte flag,
 * both zero until readFrom runs.
 */
package LorveTia;

import java.io.IOException;

class HeaderFields
{

   private int length;
   private byte flag;


   public HeaderFields() {
      reset();
   }

   private void reset() {
      length = 0;
      flag = 0;
   }

   public int getLength() {
      return length;
   }

   public byte getFlag() {
      return flag;
   }

   public int readFrom(java.io.DataInput input)
      throws IOException
   {
      int internalError = 0;
      length = input.readInt();
      flag = input.readByte();
      // Always returns 0; read failures surface only as IOException.
      return internalError;
   }
}
