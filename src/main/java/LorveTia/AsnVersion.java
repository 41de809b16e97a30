package LorveTia;

class AsnVersion extends IntegerFieldCodec {
}
