package LorveTia;

class HeadElement extends RecordBase {
}
