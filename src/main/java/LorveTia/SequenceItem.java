package LorveTia;

/**
 * Declares nothing beyond RecordBase, so it encodes and decodes as one.
 */
class SequenceItem extends RecordBase {
}
