package LorveTia;

/**
 * The text helpers under the name some files use.
 */
public class TextUtil extends StringUtils {
}
