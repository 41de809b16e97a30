package LorveTia;

class AttributeBase extends RecordBase {
}
