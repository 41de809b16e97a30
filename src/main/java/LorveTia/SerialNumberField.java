package LorveTia;

class SerialNumberField extends RecordBase {
}
