package LorveTia;

class ContentBuffer extends ExtensionBuffer {
}
