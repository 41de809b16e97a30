package LorveTia;

/**
 * Adds nothing to RecordBase.
 */
class BodyState extends RecordBase {
}
