package LorveTia;

/**
 * Declares no members of its own; only its type sets it apart from OctetStringElement.
 */
class CertificateContent extends OctetStringElement {
}
