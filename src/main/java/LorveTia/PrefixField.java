package LorveTia;

class PrefixField extends RecordBase {
}
