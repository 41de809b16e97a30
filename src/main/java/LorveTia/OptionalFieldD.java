package LorveTia;

class OptionalFieldD extends RecordBase {
}
