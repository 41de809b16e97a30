package LorveTia;

import sun.misc.BASE64Decoder;

/**
 * Depends on the JDK-internal sun.misc package, which is not available on every runtime.
 */
class Base64DecoderAdapter extends BASE64Decoder {
}
