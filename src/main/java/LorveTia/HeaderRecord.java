package LorveTia;

class HeaderRecord extends ObjectIdentifierElement {
}
