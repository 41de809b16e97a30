package LorveTia;

/**
 * Adds nothing; it behaves as RecordKind.
 */
class ExtendedKind extends RecordKind
{
}
