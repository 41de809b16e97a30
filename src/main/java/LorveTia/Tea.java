/*
 * Implements the TEA block cipher in place on 8-byte blocks. readKey turns a 16-byte key into four
 * big-endian ints. encipher and decipher split the block into two 32-bit halves, run the given
 * number of rounds, and write the halves back.
 */
package LorveTia;

/**
  * TEA (Tiny Encryption Algorithm) block encryption
  */
        public
     class Tea extends CipherBase {
    // key is 16 bytes long
    private static int readInt( byte[] b, int o ) {
        // Each byte is masked with 0xFF to stop sign extension; for example, bytes 01 02 03 04
        // give 0x01020304.
        return( b[o+3] & 0xFF       ) |
                ( b[o+2] & 0xFF ) << 8  |
                ( b[o+1] & 0xFF ) << 16 |
                ( b[o+0] & 0xFF ) << 24  ;
    }

    private static void writeInt( int i, byte[] b, int o ) {
        b[o+0] = ((byte) (i >>> 24));
        b[o+1] = ((byte) (i >>> 16));
        b[o+2] = ((byte) (i >>> 8 ));
        b[o+3] = ((byte) (i       ));
    }

    static void readKey( byte[] keyBytes, int[] key ) {
        for ( int i = 0; i < 4; i++) key[i] = readInt( keyBytes, i * 4 );
    }

    static void encipher( byte[] block, int[] key, int num_rounds ) {
        int v0 = readInt( block, 0 ), v1 = readInt( block, 4 ), sum = 0, delta = 0x9E3779B9;

        for ( int i = 0; i < num_rounds; i++ ) {
            sum += delta;
            // The >>> operator shifts without sign, treating the halves as unsigned 32-bit values.
            v0  += ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
            v1  += ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
        }

        writeInt( v0, block, 0 );
        writeInt( v1, block, 4 );
    }

    static void decipher( byte[] block, int[] key, int num_rounds ) {
        // Decryption starts from the sum that encryption reached: 32 rounds of delta wrap to
        // 0xC6EF3720, and other counts use delta times rounds in wrapping int arithmetic.
        int v0 = readInt( block, 0 ), v1 = readInt( block, 4 ), delta = 0x9E3779B9, sum = num_rounds == 32 ? 0xC6EF3720 : delta * num_rounds ;


        for ( int i = 0; i < num_rounds; i++ ) {
            // The round undoes encipher's steps in reverse order, v1 before v0, and steps sum back
            // afterwards.
            v1  -= ((v0 << 4) + key[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + key[3]);
            v0  -= ((v1 << 4) + key[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + key[1]);
            sum -= delta;
        }

        writeInt( v0, block, 0 );
        writeInt( v1, block, 4 );
    }
}
