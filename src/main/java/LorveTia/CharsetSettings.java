package LorveTia;

import java.nio.charset.StandardCharsets;

/**
 * The charset that text is encoded with before it is sent.
 */
final class CharsetSettings {
    private CharsetSettings() {
    }

    /**
     * Always UTF-8, the same charset that getBytes encodes with; keep the two in step.
     */
    static String getCharset() {
        return StandardCharsets.UTF_8.name();
    }

    static byte[] getBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
