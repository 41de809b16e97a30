package LorveTia;

class TagReader extends RecordBase {
}
