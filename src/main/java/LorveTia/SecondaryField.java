package LorveTia;

/**
 * Declares nothing beyond RecordBase, so it encodes and decodes as one.
 */
class SecondaryField extends RecordBase {
}
