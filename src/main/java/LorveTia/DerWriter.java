package LorveTia;

class DerWriter extends ExtensionBuffer {
}
