package LorveTia;

/**
 * No members of its own; everything comes from RecordBase.
 */
class TertiaryField extends RecordBase {
}
