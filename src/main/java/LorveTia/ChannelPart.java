package LorveTia;

class ChannelPart extends IntegerFieldCodec {
}
