package LorveTia;

/**
 * Adds nothing; it behaves as CertExtension.
 */
class Extension extends CertExtension {
}
