package LorveTia;

/**
 * Declares no members of its own; everything it has comes from RecordBase.
 */
class CertificateSet extends RecordBase {
}
