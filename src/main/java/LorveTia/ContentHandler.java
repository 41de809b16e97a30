package LorveTia;

/**
 * The content of a PKCS #7 structure: read as any element, or handed the bytes of a Data
 * content by the parser that reads them.
 */
class ContentHandler extends RecordBase {
}
