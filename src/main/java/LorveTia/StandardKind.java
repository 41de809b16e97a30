package LorveTia;

/**
 * Adds nothing to RecordKind; it is a kind of its own.
 */
class StandardKind extends RecordKind
{
}
