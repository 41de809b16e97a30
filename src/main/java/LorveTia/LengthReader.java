package LorveTia;

class LengthReader extends RecordBase {
}
