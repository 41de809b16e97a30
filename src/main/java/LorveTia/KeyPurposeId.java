package LorveTia;

/**
 * One extended key usage purpose, held as an object identifier.
 */
class KeyPurposeId extends ObjectIdentifierElement {
}
