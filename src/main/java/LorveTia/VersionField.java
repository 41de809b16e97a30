package LorveTia;

/**
 * No members of its own; everything comes from IntegerFieldCodec.
 */
class VersionField extends IntegerFieldCodec {
}
