package LorveTia;

/**
 * Adds nothing to RecordBase; it exists only as a type of its own.
 */
class AbstractSequence extends RecordBase {
}
