package LorveTia;

/**
 * Adds nothing to RecordBase.
 */
class BodyElement extends RecordBase {
}
