package LorveTia;

class SubjectField extends RecordBase {
}
