package LorveTia;

/**
 * SignedDataStream fills its fields one by one, in the order that its comment lists.
 */
class SignerInfo extends ContentWithOptionalFields {
}
