package LorveTia;

/**
 * Adds nothing to EncodedSequence; it exists only as a type of its own.
 */
class AlgorithmSet extends EncodedSequence {
}
