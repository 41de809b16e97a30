package LorveTia;

/**
 * Adds nothing of its own to IntegerFieldCodec.
 */
class TailElement extends IntegerFieldCodec {
}
