package LorveTia;

class DerSequence extends ExtensionBuffer {
}
