package LorveTia;

/**
 * Adds nothing of its own to RecordBase.
 */
class LeadingField extends RecordBase {
}
