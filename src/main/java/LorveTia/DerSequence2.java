package LorveTia;

class DerSequence2 extends ExtensionBuffer {
}
