package LorveTia;

/**
 * The kind of a record, which gives the tag its record is written under.
 */
class RecordKind
{
}
