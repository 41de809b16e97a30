package LorveTia;

/**
 * Adds nothing of its own to RecordBase.
 */
class TaskBase extends RecordBase {
}
