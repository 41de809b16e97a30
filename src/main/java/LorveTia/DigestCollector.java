package LorveTia;

import java.util.Vector;

/**
 * Digest values kept by index.
 */
class DigestCollector extends Vector<String> {
}
