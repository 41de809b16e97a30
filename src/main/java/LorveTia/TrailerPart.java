package LorveTia;

class TrailerPart extends RecordBase {
}
