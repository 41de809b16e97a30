package LorveTia;

class ContentField extends RecordBase {
}
