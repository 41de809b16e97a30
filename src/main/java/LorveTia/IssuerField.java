package LorveTia;

class IssuerField extends RecordBase {
}
