package LorveTia;

/**
 * Adds nothing to ObjectIdentifierElement; only the type differs.
 */
class ContentTypeField extends ObjectIdentifierElement {
}
