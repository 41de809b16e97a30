package LorveTia;

/**
 * Empty subclass; all behaviour comes from HolderBase.
 */
class ResponseHolder extends ObjectIdentifierElement {
}
