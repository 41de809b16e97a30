package LorveTia;

/**
 * Adds nothing to RecordKind. Only its type tells it apart.
 */
class IndexedKind extends RecordKind
{
}
