package LorveTia;

class OptionalFieldB extends RecordBase {
}
