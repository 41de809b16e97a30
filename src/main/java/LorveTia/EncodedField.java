package LorveTia;

/**
 * Adds nothing to RecordBase; it reads and writes as that does.
 */
class EncodedField extends RecordBase {
}
