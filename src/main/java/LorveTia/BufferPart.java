package LorveTia;

class BufferPart extends RecordBase {
}
