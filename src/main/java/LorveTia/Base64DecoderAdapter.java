package LorveTia;

/**
 * The project's Base64 decoder, StringUtils.decodeBase64, under this name.
 */
class Base64DecoderAdapter extends StringUtils {
}
