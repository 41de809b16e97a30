package LorveTia;

class EncodingBuffer extends ExtensionBuffer {
}
