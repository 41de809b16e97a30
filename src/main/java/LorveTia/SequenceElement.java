package LorveTia;

/**
 * Declares nothing beyond RecordBase; SignedDataParser extends it.
 */
class SequenceElement extends RecordBase {
}
