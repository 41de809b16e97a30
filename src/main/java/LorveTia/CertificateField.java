package LorveTia;

class CertificateField extends RecordBase {
}
