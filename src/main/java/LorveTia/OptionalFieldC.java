package LorveTia;

class OptionalFieldC extends RecordBase {
}
