package LorveTia;

/**
 * Adds nothing to Rdn; RdnElementSet makes and accepts only this type.
 */
class RdnElement extends Rdn {
}
