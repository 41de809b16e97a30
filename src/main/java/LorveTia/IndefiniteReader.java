package LorveTia;

class IndefiniteReader extends RecordBase {
}
