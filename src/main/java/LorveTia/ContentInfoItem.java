package LorveTia;

/**
 * Adds nothing to ContentInfoParser; only the type differs.
 */
class ContentInfoItem extends ContentInfoParser {
}
