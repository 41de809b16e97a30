package LorveTia;

/**
 * Adds no members to RecordBase.
 */
class DigestAlgorithms extends RecordBase {
}
