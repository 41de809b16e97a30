package LorveTia;

class ValueReader extends RecordBase {
}
