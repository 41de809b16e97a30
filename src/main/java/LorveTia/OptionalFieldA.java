package LorveTia;

class OptionalFieldA extends RecordBase {
}
